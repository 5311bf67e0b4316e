/*
 * Wraps Glide to load images into ImageView targets, sending string URLs through a loader that
 * rewrites a width marker to a size bucket. Each instance builds its Glide request manager once in
 * the constructor, bound to VariableWidthImageLoader. The loadImage overloads all pass into the
 * seven-argument version, which gets a partly set-up builder from beginImageLoad, adds the
 * placeholder and optional thumbnail, and starts the load with into. The URI-stream methods skip
 * that loader and use Glide's stream URI loader on the application context.
 */
package com.velnerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.velnerel.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoader {

	/**
	 * tag设置为ImageLoader，在adb中可以通过过滤ImageLoader来获取需要的日志
	 */
	private static final String TAG = "ImageLoader";
	/**
	 * Shared by every instance; holds up to 150 resolved GlideUrl objects, so repeated model and
	 * size requests can skip getUrl.
	 */
	private static final ModelCache<String, GlideUrl> urlCache = new ModelCache<String, GlideUrl>(
			150);
	private RequestManager.ImageModelRequest<String> mGlideModelRequest = null;
	/**
	 * -1 means there is no default placeholder; only the two-argument constructor sets a real id.
	 */
	private int mPlaceHolderResId = -1;
	private Context context;

	public ImageLoader(Context context) {
		super();
		VariableWidthImageLoader imageLoader = new VariableWidthImageLoader(
				context);
		mGlideModelRequest = Glide.with(context).using(imageLoader);
		this.context = context;
	}

	public ImageLoader(Context context, int placeHolderResId) {
		this(context);
		mPlaceHolderResId = placeHolderResId;
	}

	public void loadImage(String imageUri, ImageView view,
			RequestListener<String, Bitmap> listener, boolean isCircle,
			boolean changeBitmap) {
		loadImage(imageUri, view, listener, null, false, isCircle,
				changeBitmap);
	}

	public void loadImage(String imageUri, ImageView view,
			RequestListener<String, Bitmap> listener,
			Drawable placeholderOverride, boolean isCircle,
			boolean changeBitmap) {
		loadImage(imageUri, view, listener, placeholderOverride, false,
				isCircle, changeBitmap);
	}

	/**
	 * 加载网络图片显示出来
	 * 
	 * @param imageUri
	 * @param view
	 * @param listener
	 * @param placeholderOverride
	 * @param isCenterCrop
	 * @param isCircle
	 * @param changeBitmap
	 */
	public void loadImage(String imageUri, ImageView view,
			RequestListener<String, Bitmap> listener,
			Drawable placeholderOverride, boolean isCenterCrop,
			boolean isCircle, boolean changeBitmap) {
		BitmapRequestBuilder<String, Bitmap> builder = beginImageLoad(imageUri,
				listener, isCenterCrop, isCircle);
		// An explicit drawable wins over the constructor's resource id; with neither, no
		// placeholder is set.
		if (placeholderOverride != null) {
			builder.placeholder(placeholderOverride);
		} else if (mPlaceHolderResId != -1) {
			builder.placeholder(mPlaceHolderResId);
		}
		// 先加载缩略图
		if (changeBitmap) {
			// A multiplier of 0.1 asks Glide for a version at a tenth of the target size, shown
			// while the full image loads.
			builder.thumbnail(0.1f);
		}
		builder.into(view);
	}

	/**
	 * Returns the builder with no target, so callers can add options before they call into.
	 * Scaling is center-crop or fit-center, and the circle transform is applied after that when
	 * asked for.
	 */
	public BitmapRequestBuilder<String, Bitmap> beginImageLoad(String imageUri,
			RequestListener<String, Bitmap> listener, boolean isCenterCrop,
			boolean isCircle) {
		BitmapRequestBuilder<String, Bitmap> builder = mGlideModelRequest
				.load(imageUri).asBitmap().listener(listener);
		if (isCenterCrop) {
			builder.centerCrop();
		} else {
			builder.fitCenter();
		}
		if (isCircle) {
			builder = builder
					.transform(new GlideCircleTransform(context));
		}
		return builder;
	}

	public void loadImageByUriStream(String uri, ImageView view,
			boolean isRoundedCorners, boolean noPlaceHolder) {
		// The application context ties the request to the app's lifecycle rather than to this
		// instance's context.
		Glide.with(context.getApplicationContext())
				.using(new StreamUriLoader(context.getApplicationContext()))
				.load(Uri.parse(uri)).asBitmap()
				.animate(R.anim.image_fade_in).centerCrop()
				.into(view);
	}

	public void loadImageByUriStream(Uri uri, ImageView view,
			boolean isRoundedCorners, boolean noPlaceHolder) {
		Glide.with(context.getApplicationContext())
				.using(new StreamUriLoader(context.getApplicationContext()))
				.load(uri).asBitmap()
				.animate(R.anim.image_fade_in).centerCrop()
				.into(view);
	}

	public void loadImage(String imageUri, ImageView view,
			boolean isCenterCrop, boolean isRoundedCorners, boolean noPlaceHolder) {
		loadImage(imageUri, view, null, null, isCenterCrop, isRoundedCorners,
				noPlaceHolder);
	}

	/**
	 * 将图片转换为圆形
	 */
	private static class GlideCircleTransform extends BitmapTransformation {

		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			return ImageAndAnimateUtils.getCircularBitmapImage(toTransform);
		}

		@Override
		public String getId() {
			// Glide puts this id into its cache key for transformed bitmaps, so it must stay fixed
			// and differ from other transformations.
			return "Glide_Circle_Transformation";
		}

	}

	/**
	 * 字符串URL的模型加载器，URL中带有宽度标记（如 __w-40-80__）时，
	 * 使用 {@link #PATTERN} 找到其中的宽度值，{@link #getUrl(String, int, int)}
	 * 将其替换为适合目标宽度的那个值
	 */
	private static class VariableWidthImageLoader extends
			BaseGlideUrlLoader<String> {

		/**
		 * Matches a marker such as __w-40-80__ and captures the run of dash-led numbers, here
		 * -40-80.
		 */
		private static final Pattern PATTERN = Pattern
				.compile(".*__w((?:-\\d+)+)__.*");

		public VariableWidthImageLoader(Context context) {
			super(context, urlCache);
			
		}

		public String getId(String model) {
			return model;
		}
		
		@Override
		protected String getUrl(String model, int width, int height) {
			Matcher m = PATTERN.matcher(model);
			if (m.find()) {
				// Example: model a__w-40-80__.jpg with width 60 gives the group -40-80, which
				// splits to an empty item, 40 and 80. 40 is below 60, so the loop goes on; 80
				// meets it and breaks, giving a__w80__.jpg. With width 100 no bucket is big
				// enough, so the last one, 80, is kept.
				String[] widths = m.group(1).split("-");
				int bestBucket = 0;
				// 取第一个不小于目标宽度的值，没有则取最后一个
				for (String s : widths) {
					// 以"-"开头，split后第一项为空
					if (s.isEmpty()) {
						continue;
					}
					// A number too large for int makes parseInt throw NumberFormatException, which
					// escapes getUrl.
					int bucket = Integer.parseInt(s);
					bestBucket = bucket;
					if (bucket >= width) {
						break;
					}
				}
				// 当bestBucket大于0时替换URL中的宽度标记
				if (bestBucket > 0) {
					model = model.replaceFirst("__w(-\\d+)+__", "__w" + bestBucket + "__");
					Log.i(TAG, "width=" + width + ", URL successfully replaced by " + model);
				}
			}
			return model;
		}
	}
}
