/*
 * Reads the device's external image library through a ContentResolver, groups the pictures by
 * album folder and caches the result in one shared instance. init must be called with a Context
 * before getImagesBucketList. A build first fills a map from image id to thumbnail path, then
 * walks every image, creating one ImageBucket per bucket id and attaching each image with its
 * thumbnail when one was found. The maps persist between calls, so later calls return the cached
 * albums until refresh is requested or clearCache resets the flag.
 */
package com.es.es_edu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.es.es_edu.entity.ImageBucket;
import com.es.es_edu.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

/**
 * 读取手机图库：缩略图与按相册（文件夹）分组的图片
 */
public class AlbumHelper {

	private ContentResolver cr;

	// 缩略图列表：图片ID -> 缩略图路径
	private HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 相册列表：相册ID -> 相册
	private HashMap<String, ImageBucket> bucketList = new HashMap<String, ImageBucket>();
	// 是否已读取过图库
	private boolean hasBuildImagesBucketList = false;

	private static AlbumHelper instance;

	protected AlbumHelper() {
	}

	/**
	 * Creates the one shared helper on first use; being static, it and its cache last as long as
	 * the process.
	 */
	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * 得到缩略图
	 */
	private void getThumbnail() {
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			int image_idColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);
			do {
				// The id is read as an int and turned into a string so it matches the string _id
				// key used when images are attached to albums.
				thumbnailList.put("" + cursor.getInt(image_idColumn),
						cursor.getString(dataColumn));
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * 得到原图，按相册分组
	 */
	private void buildImagesBucketList() {
		getThumbnail();

		String columns[] = new String[] { Media._ID, Media.BUCKET_ID,
				Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int photoIDIndex = cur.getColumnIndexOrThrow(Media._ID);
				int photoPathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				int bucketDisplayNameIndex = cur
						.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
				int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
				do {
					String _id = cur.getString(photoIDIndex);
					String path = cur.getString(photoPathIndex);
					String bucketName = cur.getString(bucketDisplayNameIndex);
					String bucketId = cur.getString(bucketIdIndex);

					// The first image with a given bucket id creates the album and sets its name;
					// later images with that id only add to it.
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucketList.put(bucketId, bucket);
						bucket.imageList = new ArrayList<ImageItem>();
						bucket.bucketName = bucketName;
					}
					bucket.count++;
					ImageItem imageItem = new ImageItem();
					imageItem.imageId = _id;
					imageItem.imagePath = path;
					// Null when the image has no thumbnail row.
					imageItem.thumbnailPath = thumbnailList.get(_id);
					bucket.imageList.add(imageItem);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		// Set even when the query returned no cursor, so an empty library is not queried again
		// until refresh.
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到相册列表
	 * 
	 * @param refresh
	 *            是否重新读取图库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Rebuilds when asked to or when nothing has been built yet; both maps are cleared first
		// so a refresh does not double counts or items.
		if (refresh || (!refresh && !hasBuildImagesBucketList)) {
			thumbnailList.clear();
			bucketList.clear();
			buildImagesBucketList();
		}
		// Returns a new list of the cached buckets in HashMap order, which follows no fixed sort.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		Iterator<Entry<String, ImageBucket>> itr = bucketList.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Entry<String, ImageBucket> entry = itr
					.next();
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}

	/**
	 * 清除读取过的图库数据，下次重新读取
	 */
	public void clearCache() {
		thumbnailList.clear();
		bucketList.clear();
		hasBuildImagesBucketList = false;
	}
}
