/*
 * Lists seven push message kinds; the names are lower camel case, so Enum.valueOf needs these
 * exact spellings.
 */
package com.velnerel.content;

public enum PushType {
	notice,newOrder,incomingOrder,newDirectPay,remittance,newBookIntention,temporaryBookingOrder
}
