/*
 * Downloads topic media in two ways. As a Runnable built with a path and position, it drives
 * FileDownloader, forwards progress to the TopicVideoServiceListener and records completion per
 * path in a static map that UIHander updates. Built with a Context, it owns a fixed pool of five
 * threads that loadVideo and downloadVideo use to fetch a video over HTTP into a temporary file,
 * move it to the local save path and report through VideoDownloadedCallBack. Both methods first
 * look for a saved copy and use it without network access.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.VideoView;

import com.seldeto.medicalcare.service.DownloadProgressListener;
import com.seldeto.medicalcare.service.TopicVideoServiceListener;
import com.seldeto.medicalcare.widget.RoundProgressBar;
import com.seldeto.medicalcare.widget.VideoTextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TopicImgDownloadTask implements  Runnable{
	private String path;
	private int position;
	private Context context;
	private final static int MAX_THREAD_NUM = 5;
	/**
	 * Shared by all instances: a path maps to false while it downloads and to true once its full
	 * size is reported; a failed path keeps false.
	 */
	private static Map<String,Boolean> map= new HashMap<String, Boolean>();
	TopicVideoServiceListener downloadListener;
	/**
	 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
	 * creates this object, and that thread must have one.
	 */
	private UIHander hander = new UIHander();
	
	private ExecutorService threadPools = null;
	private FileDownloader loader;

	public TopicImgDownloadTask(Context context) {
		this.context = context;
		threadPools = Executors.newFixedThreadPool(MAX_THREAD_NUM);
	}
	public void setDownloadListener(TopicVideoServiceListener downloadListener){
		this.downloadListener = downloadListener;
	}
	

	/**
	 * This constructor sets up neither context nor thread pool, so such an instance is only for
	 * run(), and setDownloadListener must be called first.
	 */
	public TopicImgDownloadTask(String path,int position){
		this.path =path;
		this.position = position;
		
	}
	public static Map<String, Boolean> getMap() {
		return map;
	}
	
	public void exit() {
		if (loader != null)
			loader.exit();
	}
	
	@Override
	public void run() {
		try { 
			// Marked false before starting, so callers reading getMap see the path as in progress.
			map.put(path, false);
			loader = new FileDownloader(path, 3);
			loader.download(new DownloadProgressListener() {
				public void onDownloadSize(int size) {
					downloadListener.onProgress(size, loader.getFileSize(), position);
					// Completion is detected when the reported size equals the file size; message
					// 1 then sets the map entry to true on the handler's thread.
					if (size==loader.getFileSize()) {
						hander.sendEmptyMessage(1);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// Failure only sends -1, which prints a line and leaves the map entry false.
			hander.sendMessage(hander.obtainMessage(-1));
		}
	
		
	}

	private final class UIHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				System.out.println("下载失败");
				break;
			case 1:
				map.put(path, true);
				System.out.println("下载成功");
				break;
			}
		}
	}
	/**
	 * Looks only in the root of the app's external files directory, not in the FileUtils save
	 * path.
	 */
	public boolean isBitmapExists(String fileName){
		File externalFilesDir = context.getExternalFilesDir(null);
		File file = new File(externalFilesDir,fileName);
		if (file.exists()){
			return true;
		}
		return false;
	}

	public interface VideoDownloadedCallBack {
		void onOnRefreshProgressBar(RoundProgressBar vProgressBar, float rate);

		void onDownloaded(String localFilePath, VideoTextureView videoView);

		void onImageDownloaded(VideoView imageView, String pathFile);
	}
	/**
	 * Sources are tried in order: a file named after the URL in the external files directory, the
	 * FileUtils save path, then Url itself as a local path. Any hit is set on videoView and
	 * returned. Otherwise a download is queued and null is returned at once, with the finished
	 * file arriving later through onImageDownloaded.
	 */
	public VideoView loadVideo(final VideoView videoView,final RoundProgressBar vProgressBar,final String Url, final VideoDownloadedCallBack videoDownloadedCallBack){	
		final FileUtils fileUtils = new FileUtils();
		String fileName = fileUtils.getFileName(Url);
		final String filepath = fileUtils.getLocalSavePath(Url);
		if (isBitmapExists(fileName)){
			videoView.setVideoURI(Uri.parse(filepath));
			return videoView;
		}else {
			File file = new File(filepath);
			if(file.exists()){
				videoView.setVideoURI(Uri.parse(filepath));

				return videoView;
			}else{
				 file = new File(Url);
				if(file.exists()){
					videoView.setVideoURI(Uri.parse(Url));
					return videoView;
				}else {
					// A null videoView or an empty Url starts no download, and the method still
					// returns null.
					if (videoView != null && !Url.equals("") ) {
						Thread thread = new Thread() {
							@Override
							public void run() {
								HttpClient client =	new DefaultHttpClient();
								File tempFile = null;
								FileOutputStream out = null;
								try{
									HttpGet get = new HttpGet(Url);
									HttpResponse response = client.execute(get);
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										HttpEntity entity = response.getEntity();
										long length = entity.getContentLength();
										InputStream is = entity.getContent();
										// The temp file sits in the save path's own directory, so
										// renameTo moves it within one file system.
										tempFile = File.createTempFile("video", null, new File(filepath).getParentFile());
										out = new FileOutputStream(tempFile);
										byte[] buf = new byte[1024];
										long count = 0;
										int numRead = 0;
										float rate = 0;
										// The body is written to a temporary file as it is read and
										// moved to the save path only after the read ends.
										while (is != null && (numRead = is.read(buf)) != -1) {
											out.write(buf,0,numRead);
											count += numRead;
											// Without a Content-Length, rate stays 0 and the file
											// is saved once the read ends.
											if (length>0) {  
												rate = ((float) count / length) * 100;
												videoDownloadedCallBack.onOnRefreshProgressBar(vProgressBar,rate);
											}
										}
										out.close();
										// The cast truncates. count 1023 of length 1024 gives
										// 99.90, which becomes 99, so nothing is saved.
										if((int)rate == 100 || length < 0) {
											File saveFilePath = new File(filepath);
											// A failed rename skips the callback. The finally
											// block then deletes the temp file; after a successful
											// rename that delete finds nothing at the old path.
											if (tempFile.renameTo(saveFilePath) && videoDownloadedCallBack != null){
												videoDownloadedCallBack.onImageDownloaded(videoView, filepath);
											}
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
									hander.sendMessage(hander.obtainMessage(-1));
								}finally {
									if (out != null) {
										try {
											out.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (tempFile != null) {
										tempFile.delete();
									}
									// Releases this download's connections; a new client is made
									// for each download.
									client.getConnectionManager().shutdown();
								}
							}
						};
						threadPools.execute(thread);
					}
				}
			}
		}
		return null;
	}
	/**
	 * Same lookup and download as loadVideo, with three differences. Url as a local file is
	 * checked before the save path, the found path is returned rather than set on a view, and
	 * completion goes to onDownloaded with the texture view. Null means a download was queued or
	 * Url was empty.
	 */
	public String downloadVideo(final VideoTextureView video_textrueview, final RoundProgressBar mProgress,final String Url, final VideoDownloadedCallBack videoDownloadedCallBack){
		final FileUtils fileUtils = new FileUtils();
		String fileName = fileUtils.getFileName(Url);
		final String filepath = fileUtils.getLocalSavePath(Url);
		if (isBitmapExists(fileName)){
			return filepath;
		}else {
			File file = new File(Url);
			if(file.exists()){
				return Url;
			}else{
				file = new File(filepath);
				if(file.exists()){
					return filepath;
				}else{
					if (!Url.equals("") ) {
						Thread thread = new Thread() {
							@Override
							public void run() {
								HttpClient client =	new DefaultHttpClient();
								File tempFile = null;
								FileOutputStream out = null;
								try{
									HttpGet get = new HttpGet(Url);
									HttpResponse response = client.execute(get);
									if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
										HttpEntity entity = response.getEntity();
										long length = entity.getContentLength();
										InputStream is = entity.getContent();
										tempFile = File.createTempFile("video", null, new File(filepath).getParentFile());
										out = new FileOutputStream(tempFile);
										byte[] buf = new byte[1024];
										long count = 0;
										int numRead = 0;
										float rate = 0;
										while (is != null && (numRead = is.read(buf)) != -1) {
											out.write(buf,0,numRead);
											count += numRead;
											if (length>0) {
												rate = ((float) count / length) * 100;
												videoDownloadedCallBack.onOnRefreshProgressBar(mProgress,rate);
											}
										}
										out.close();
										if((int)rate == 100 || length < 0) {
											File saveFilePath = new File(filepath);
											if (tempFile.renameTo(saveFilePath) && videoDownloadedCallBack != null){
												videoDownloadedCallBack.onDownloaded(filepath,video_textrueview);
											}
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
									hander.sendMessage(hander.obtainMessage(-1));
								}finally {
									if (out != null) {
										try {
											out.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (tempFile != null) {
										tempFile.delete();
									}
									client.getConnectionManager().shutdown();
								}
							}
						};
						threadPools.execute(thread);
					}
				}
			}
		}
		return null;
	}
	/**
	 * Queued downloads still finish, but no new ones are accepted; the field is nulled so a second
	 * call does nothing.
	 */
	public void shutDownThreadPool(){
		if (threadPools!=null){
			threadPools.shutdown();
			threadPools=null;
		}
	}
	
}
