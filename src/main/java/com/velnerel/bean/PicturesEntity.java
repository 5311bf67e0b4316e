/*
 * Describes one photo by id, original image path, title, content Uri and thumbnail path, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the five fields in the same order (int, string, string, Uri, string), because a
 * Parcel is read back by position, not by name.
 */
package com.velnerel.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片实体类
 *
 */
public class PicturesEntity implements Parcelable {

	/**
	 * Starts at -1, so an entity built with the no-argument constructor and never given an id
	 * reports -1 rather than 0.
	 */
	private int pictureId = -1;
	private String pictureUrl;//原始图片路径
	private String title;
	private Uri pictureUri;
	private String thumUrl;//缩略图路径

	public String getThumUrl() {
		return thumUrl;
	}

	public void setThumUrl(String thumUrl) {
		this.thumUrl = thumUrl;
	}

	public void setPictureId(int pictureId)
	{
		this.pictureId = pictureId;
	}
	
	public void setPictureUrl(String pictureUrl)
	{
		this.pictureUrl = pictureUrl;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public int getPictureId()
	{
		return pictureId;
	}

	public String getPictureUrl()
	{
		return pictureUrl;
	}
	
	public String getTitle()
	{
		return title;
	}

	public Uri getPictureUri() {
		return this.pictureUri;
	}

	public void setPictureUri(Uri uri) {
		this.pictureUri = uri;
	}
	
	public static final Parcelable.Creator<PicturesEntity> CREATOR = new Creator<PicturesEntity>() {
		
		@Override
		public PicturesEntity[] newArray(int size) {
			return new PicturesEntity[size];
		}
		
		@Override
		public PicturesEntity createFromParcel(Parcel source) {
			return new PicturesEntity(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pictureId);
		dest.writeString(pictureUrl);
		dest.writeString(title);
		dest.writeParcelable(pictureUri, flags);
		dest.writeString(thumUrl);
	}
	
	public PicturesEntity() {

	}
	
	public PicturesEntity(Parcel source) {
		pictureId = source.readInt();
		pictureUrl = source.readString();
		title = source.readString();
		// The Uri is read with the class loader that loaded Uri, matching the writeParcelable call
		// above; a null Uri written there comes back as null.
		pictureUri = source.readParcelable(Uri.class.getClassLoader());
		thumUrl = source.readString();
	}

}
