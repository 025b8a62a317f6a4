/*
 * Downloads images into the shared disk LRU cache and decodes them, reads the saved user and its
 * practice record, shrinks a local photo in place, and sends profile edits that may be followed by
 * a head-image upload. Each network call gets the HttpRequest from getInstance, sets a callback
 * and a URL, then calls download, send or uploadFile. Each callback reports back only by posting a
 * Message to the caller's Handler. When the file path is non-empty, a successful updateUserInfo
 * hands the same handler to uploadHeadImage, which posts the outcome instead. All cache access
 * goes through AppState.diskCache, using entry index 0.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps disk-cache image loading and profile update calls; results reach the caller only as
 * Handler messages (1000 or the caller's code success, 2000 server messages, 3000 bad reply or IO error, 4000
 * network failure).
 */
public class ImageLoader {

	public Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Writes the downloaded body under key, then decodes it back from the cache, so the posted
	 * Bitmap is whatever the cache holds afterwards. If edit returns null, which DiskLruCache does
	 * while another edit on the key is open, the download is dropped and any existing entry is
	 * read instead.
	 */
	public void downloadImage(final Handler handler, final String key,
			String url, final int what) throws IOException {
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				Message message = new Message();
				InputStream inputStream = (InputStream) object;
				InputStream cachedStream = null;
				DiskLruCache.Editor editor = null;
				DiskLruCache cache = AppState.diskCache;
				try {
					editor = cache.edit(key);
					if (editor != null) {
						CommonUtil.copyStreamBuffered(inputStream,
								editor.newOutputStream(0));
						editor.commit();
						// Setting editor to null after commit stops the catch block from aborting
						// an entry that is already committed.
						editor = null;
					}
					cache.flush();

					DiskLruCache.Snapshot snapshot = AppState.diskCache.get(key);
					Bitmap bitmap = null;
					if (snapshot != null) {
						cachedStream = snapshot.getInputStream(0);
						bitmap = BitmapFactory.decodeStream(cachedStream);
						// Closing the snapshot also closes cachedStream, which is never closed on
						// its own.
						snapshot.close();
					}
					// what is sent even when no entry exists or decoding fails, so message.obj may
					// be null.
					message.what = what;
					message.obj = bitmap;
					handler.sendMessage(message);
				} catch (IOException e) {
					// An IO failure during the edit, copy, commit, flush or read aborts any open
					// edit, so the key is not left locked for later edit calls.
					if (editor != null) {
						try {
							editor.abort();
						} catch (IOException ignored) {
						}
					}
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(String error) {
				Message message = new Message();
				message.what = 4000;
				message.obj = "请检查当前网络情况并重试";
				handler.sendMessage(message);
			}
		};
		HttpRequest httpRequest = HttpRequest.getInstance(context);
		httpRequest.setCallback(responseCallback);
		httpRequest.setUrl(url);
		httpRequest.download();
	}

	/**
	 * Only reads the cache and never downloads. It returns null when key has no entry, and also
	 * when decodeStream cannot decode the stored bytes.
	 */
	public Bitmap loadCachedBitmap(String key) throws IOException {
		DiskLruCache cache = AppState.diskCache;
		DiskLruCache.Snapshot snapshot = null;
		Bitmap bitmap = null;

		if ((snapshot = cache.get(key)) != null) {
			bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
			snapshot.close();
		}
		return bitmap;
	}

	/**
	 * Fills user from AppState.store before checking it, so the result reflects the stored data
	 * and not the caller's fields.
	 */
	public boolean verifyUser(UserInfo user) {
		user.readFrom(AppState.store);

		return user.isValid();
	}

	/** Reads the saved user and, for a valid one, its organisation row. */
	public boolean isReady(UserInfo user, PracticeInfo practice) {
		if (!verifyUser(user)) {
			return false;
		}
		// The two codes are copied from the user before load(), because the practice row is looked
		// up by them.
		practice.setComCode(user.getComCode());
		practice.setOrgCode(user.getOrgCode());
		practice.load();
		return true;
	}

	/**
	 * Overwrites file with a copy decoded down toward 200x200 and rotated by the file's recorded
	 * rotation, and returns that Bitmap. IO errors are only printed, and the Bitmap is returned in
	 * any case.
	 */
	public Bitmap saveBitmapToFile(File file) {
		Bitmap smallBitmap = null;
		// The rotation is read from the path before the FileOutputStream below truncates the same
		// file.
		int degree = CommonUtil.getImageRotation(file.getAbsolutePath());
		smallBitmap = CommonUtil.decodeSampledBitmap(file.getAbsolutePath(),
				200, 200);
		smallBitmap = CommonUtil.rotateBitmap(degree, smallBitmap);
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(
					CommonUtil.bitmapToInputStream(smallBitmap), 8 * 1024);
			bos = new BufferedOutputStream(new FileOutputStream(file),
					8 * 1024);
			int data = 0;
			// Copies one byte at a time; the 8 KB buffers on both streams keep this from being one
			// system call per byte.
			while ((data = bis.read()) != -1) {
				bos.write(data);
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				// bos is closed first, so its buffered bytes are flushed into the file.
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return smallBitmap;
	}

	/**
	 * Posts seven profile fields as JSON to INTF_UPDATEUSERINFO. A JSONException from put is
	 * thrown to the caller before any request is made.
	 */
	public void updateUserInfo(final Handler handler, final UserInfo user,
			final File file) throws JSONException {
		final ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				Message message = new Message();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(object.toString());

					// A reply without a "success" key throws here and is reported as 3000.
					if (jsonObject.getString("success").equals("true")) {
						// An empty path, for example from new File(""), means there is no new head
						// image, so success is reported at once.
						if (!file.getPath().equals("")) {
							uploadHeadImage(handler, user, file);
						} else {
							message.what = 1000;
							message.obj = "";
							handler.sendMessage(message);
						}
					} else {
						JSONArray messages = jsonObject.getJSONArray("messages");
						StringBuffer stringBuffer = new StringBuffer();
						// A single entry reading "null" gets a fixed notice. Otherwise the entries
						// are joined with no separator and a newline only after the last, so
						// ["a","b"] gives "ab\n".
						if (messages.length() == 1
								&& "null".equals(messages.get(0).toString())) {
							stringBuffer.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < messages.length(); i++) {
								if (i == messages.length() - 1) {
									stringBuffer.append(messages.get(i) + "\n");
								} else {
									stringBuffer.append(messages.get(i));
								}
							}
						}
						message.what = 2000;
						message.obj = stringBuffer.toString();
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(String error) {
				Message message = new Message();
				message.what = 4000;
				message.obj = "请检查当前网络情况并重试";
				handler.sendMessage(message);
			}
		};

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cciaNo", user.getCciaNo());
		jsonObject.put("isecNo", user.getIsecNo());
		jsonObject.put("isecDate", user.getIsecDate());
		jsonObject.put("name", user.getName());
		jsonObject.put("sex", user.getSex());
		jsonObject.put("channel", user.getChannel());
		jsonObject.put("role", user.getRole());
		HttpRequest httpRequest = HttpRequest.getInstance(context);
		httpRequest.setCallback(responseCallback);
		httpRequest.setUrl(ApiEndpoint.INTF_UPDATEUSERINFO.toString());
		httpRequest.setParams(jsonObject);
		httpRequest.send();
	}

	/**
	 * 与服务端交换头像文件
	 */
	public void uploadHeadImage(final Handler handler, final UserInfo user,
			final File file) {
		// 处理服务器端返回的数据
		final ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void onSuccess(Object object) {
				Message message = new Message();
				JSONObject jsonObject = null;
				OutputStream outputStream = null;
				InputStream inputStream = null;
				try {
					jsonObject = new JSONObject(object.toString());
					// On acceptance, the returned headImg is saved on the user, the local file is
					// copied into the cache under the user's image key, and then the file is
					// deleted.
					if (jsonObject.getString("success").equals("true")) {
						JSONObject data = jsonObject
								.getJSONObject("data");
						String headImg = data.getString("headImg");
						user.setHeadImg(headImg);
						user.update();
						// 将头像持久化到缓存中
						DiskLruCache cache = AppState.diskCache;
						DiskLruCache.Editor editor = null;
						String keyImg = user.getImageKey();
						editor = cache.edit(keyImg);
						// When edit returns null, the old cache entry stays, yet the file is still
						// deleted and 1000 is still sent.
						if (editor != null) {
							try {
								outputStream = editor.newOutputStream(0);
								inputStream = new FileInputStream(file);
								CommonUtil.copyStreamBuffered(inputStream,
										outputStream);
								editor.commit();
							} catch (IOException e) {
								// Aborting before rethrowing releases the key; the outer catch
								// then posts 3000.
								editor.abort();
								throw e;
							}
						}
						cache.flush();
						// Deleting must follow the copy, because the file is the source of the
						// cached bytes.
						file.delete();

						message.what = 1000;
						message.obj = "";
						handler.sendMessage(message);
					} else {
						JSONArray messages = jsonObject.getJSONArray("messages");
						StringBuffer stringBuffer = new StringBuffer();
						if (messages.length() == 1
								&& "null".equals(messages.get(0).toString())) {
							stringBuffer.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < messages.length(); i++) {
								if (i == messages.length() - 1) {
									stringBuffer.append(messages.get(i) + "\n");
								} else {
									stringBuffer.append(messages.get(i));
								}
							}
						}
						message.what = 2000;
						message.obj = stringBuffer.toString();
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				} catch (IOException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				} finally {
					// Closes whichever streams the copy opened, on both the success and the error
					// paths.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String error) {
				Message message = new Message();
				message.what = 4000;
				message.obj = "请检查当前网络情况并重试";
				handler.sendMessage(message);
			}
		};
		HttpRequest httpRequest = HttpRequest.getInstance(context);
		httpRequest.setCallback(responseCallback);
		httpRequest.setUrl(ApiEndpoint.INTF_UPDATEHEADIMG.toString());
		// The callback captures the same file, so once the server accepts it, its bytes can be
		// copied into the cache.
		httpRequest.uploadFile(file);
	}
}
