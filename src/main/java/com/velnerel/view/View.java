/*
 * Empty class; because of its name, sibling views write android.view.View in full.
 */
package com.velnerel.view;

public class View {
}
