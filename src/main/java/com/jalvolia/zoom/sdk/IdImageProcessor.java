/*
 * Turns captured ID photos and crop frames into encoded images, sorts them by kind and hands the
 * result with sessionId to the session activity's ID-scan handler. The constructor stores its
 * inputs and starts a ProcessTask at once. doWork rotates each image, encodes an uncropped and a
 * cropped copy, and does the same for the back on ID cards. singleSide and retryMode decide which
 * side is kept. The entries are then grouped under the keys front, back, uncroppedFront and
 * uncroppedBack.
 */
package com.jalvolia.zoom.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.jalvolia.zoom.sdk.libs.ak;
import com.jalvolia.zoom.sdk.libs.as;

import java.util.ArrayList;
import java.util.UUID;

final class IdImageProcessor {
	private Context context;
	private byte[] frontImage;
	private byte[] backImage;
	private ArrayList<FrameProcessor.Frame> frontCrops;
	private ArrayList<FrameProcessor.Frame> backCrops;
	private boolean singleSide;
	private ZoomIDScanRetryMode retryMode;
	private ZoomIDType idType;
	private ArrayList<ImageEntry> results;
	private ArrayList<ImageEntry> backResults;
	private String sessionId;
	/**
	 * Index 0 names the main front image and index i + 1 names front crop i, so two crops use
	 * indices 0, 1 and 2.
	 */
	private ArrayList<String> imageNames;
	private int rotation;

	IdImageProcessor(Context context, byte[] frontImage, byte[] backImage, ArrayList<FrameProcessor.Frame> frontCrops,
					 ArrayList<FrameProcessor.Frame> backCrops, boolean singleSide, ZoomIDScanRetryMode retryMode,
					 ZoomIDType idType, String sessionId, ArrayList<String> imageNames, int rotation) {
		this.context = context;
		this.frontImage = frontImage;
		this.backImage = backImage;
		this.frontCrops = frontCrops;
		this.backCrops = backCrops;
		this.singleSide = singleSide;
		this.retryMode = retryMode;
		this.idType = idType;
		this.sessionId = sessionId;
		this.imageNames = imageNames;
		this.rotation = rotation;

		// The lists exist before the task starts on the next line, and starting it last means
		// every field is already assigned when doWork reads it.
		this.results = new ArrayList<>();
		this.backResults = new ArrayList<>();
		new ProcessTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * type picks the group an entry joins, uuid becomes idImgUuid in its metadata, and image holds
	 * the encoded bitmap.
	 */
	static final class ImageEntry {
		String type;
		String uuid;
		String image;

		ImageEntry(String type, String uuid, String image) {
			this.type = type;
			this.uuid = uuid;
			this.image = image;
		}
	}

	final class ProcessTask extends AsyncTaskBase {
		private IdImageProcessor owner;

		ProcessTask() {
			owner = IdImageProcessor.this;
		}


		@Override
		final void doWork() {
			// The cropped front is decoded even when the front is not saved, so frontImage must be
			// non-null in every mode.
			Bitmap front = BitmapUtils.cropAndRotate(BitmapFactory.decodeByteArray(owner.frontImage, 0, owner.frontImage.length), rotation);
			String frontString = null;
			// A two-sided scan saves both sides; a single-side retry saves only the side named by
			// retryMode, so singleSide with BACK skips every front entry.
			if (!owner.singleSide || owner.retryMode == ZoomIDScanRetryMode.FRONT) {
				Bitmap bitmapToSave = BitmapFactory.decodeByteArray(owner.frontImage, 0, owner.frontImage.length);
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation);
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapToSave, 0, 0, bitmapToSave.getWidth(), bitmapToSave.getHeight(),
						matrix, true);

				frontString = BitmapUtils.encodeBitmap(rotatedBitmap);
				results.add(new ImageEntry("uncroppedFront", "", frontString));
				results.add(new ImageEntry("front", owner.imageNames.get(0), BitmapUtils.encodeBitmap(front)));
			}

			for (int i = 0; i < owner.frontCrops.size(); i++) {
				// Crop frames hold raw data with their own width and height, so they go through
				// frameToBitmap rather than BitmapFactory.
				Bitmap tempUncroppedFront = BitmapUtils.frameToBitmap(owner.frontCrops.get(i).data, owner.frontCrops.get(i).width, owner.frontCrops.get(i).height);
				Bitmap croppedFront = BitmapUtils.cropAndRotate(tempUncroppedFront, rotation);
				if (!owner.singleSide || owner.retryMode == ZoomIDScanRetryMode.FRONT) {
					Matrix matrix = new Matrix();
					matrix.postRotate(rotation);
					Bitmap bitmapTemp = Bitmap.createBitmap(tempUncroppedFront, 0, 0, tempUncroppedFront.getWidth(), tempUncroppedFront.getHeight(), matrix, true);

					String bitmapTempString = BitmapUtils.encodeBitmap(bitmapTemp);
					results.add(new ImageEntry("uncroppedFront", "", bitmapTempString));
					results.add(new ImageEntry("front", owner.imageNames.get(i + 1), BitmapUtils.encodeBitmap(croppedFront)));
				}
			}

			// Back images are handled only for ID_CARD, so backImage and backCrops are not read
			// for other types.
			if (owner.idType == ZoomIDType.ID_CARD) {
				Bitmap back = BitmapUtils.cropAndRotate(BitmapFactory.decodeByteArray(owner.backImage, 0, owner.backImage.length), rotation);

				if (!owner.singleSide || owner.retryMode == ZoomIDScanRetryMode.BACK) {

					Bitmap bitmapToSaveBack = BitmapFactory.decodeByteArray(owner.backImage, 0, owner.backImage.length);
					Matrix matrixBack = new Matrix();
					matrixBack.postRotate(rotation);
					Bitmap rotatedBitmapBack = Bitmap.createBitmap(bitmapToSaveBack, 0, 0, bitmapToSaveBack.getWidth(), bitmapToSaveBack.getHeight(),
							matrixBack, true);
					String backString = BitmapUtils.encodeBitmap(rotatedBitmapBack);
					results.add(new ImageEntry("uncroppedBack", "", backString));

					// Back entries get a fresh random UUID instead of a name from imageNames.
					backResults.add(new ImageEntry("back", UUID.randomUUID().toString(), BitmapUtils.encodeBitmap(back)));
				}
				for (FrameProcessor.Frame frame : owner.backCrops) {
					Bitmap tempUncroppedBack = BitmapUtils.frameToBitmap(frame.data, frame.width, frame.height);
					Bitmap croppedBack = BitmapUtils.cropAndRotate(tempUncroppedBack, rotation);

					if (!owner.singleSide || owner.retryMode == ZoomIDScanRetryMode.BACK) {

						Matrix matrixBack = new Matrix();
						matrixBack.postRotate(rotation);
						Bitmap bitmapTempBack = Bitmap.createBitmap(tempUncroppedBack, 0, 0, tempUncroppedBack.getWidth(), tempUncroppedBack.getHeight(),
								matrixBack, true);
						String bitmapTempStringBack = BitmapUtils.encodeBitmap(bitmapTempBack);
						backResults.add(new ImageEntry("uncroppedBack", "", bitmapTempStringBack));

						backResults.add(new ImageEntry("back", UUID.randomUUID().toString(), BitmapUtils.encodeBitmap(croppedBack)));
					}
				}
			}
			// Appending back entries after the front ones keeps each group's main image ahead of
			// its crops.
			results.addAll(backResults);

			as result = new as();
			ak frontArray = new ak();
			ak backArray = new ak();
			ak uncroppedFront = new ak();
			ak uncroppedBack = new ak();

			for (int i = 0; i < results.size(); i++) {
				as outer = new as();
				as inner = new as();

				outer.ι("image", results.get(i).image);

				inner.ι("idImgUuid", results.get(i).uuid);

				outer.ı("metadata", inner);

				if (results.get(i).type.equals("front")) {
					frontArray.ǃ(outer);
				} else if (results.get(i).type.equals("back")) {
					backArray.ǃ(outer);
				} else if (results.get(i).type.equals("uncroppedFront")) {
					uncroppedFront.ǃ(outer);
				} else if (results.get(i).type.equals("uncroppedBack")) {
					uncroppedBack.ǃ(outer);
				}
			}

			result.ı("front", frontArray);
			result.ı("back", backArray);
			result.ı("uncroppedFront", uncroppedFront);
			result.ı("uncroppedBack", uncroppedBack);
			((ZoomSessionActivity)context).getIdScanHandler().onIdImagesProcessed(result, sessionId);
		}
	}
}
