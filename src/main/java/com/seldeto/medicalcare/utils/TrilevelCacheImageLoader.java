/*
 * Shows bitmaps in ImageViews, taking them from a memory cache (TrilevelCacheImageCore) or else
 * decoding a local file or downloading over HTTP on a fixed thread pool. loadImage tags the view
 * with its path and checks the cache. On a miss it queues a Runnable with addTask, which posts a
 * message to a background looper thread. That thread's handler takes a permit from
 * mSemaphonreThreadPool and submits getTask() (newest or oldest task, by Types) to the pool. A
 * finished task gives back its permit, caches the bitmap and calls refreshImageView, whose UI
 * handler sets the bitmap only if the view's tag still equals the path.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 * 图片加载类
 */

public class TrilevelCacheImageLoader {

    /**
     * Singleton built lazily by getInstance and cleared by destroy, so the next getInstance builds
     * a fresh one.
     */
    private static TrilevelCacheImageLoader mInstace;
    /**
     * 图片缓存核心类
     */
    private TrilevelCacheImageCore mLruCache;
    /**
     * 线程池
     */
    private ExecutorService mThreadPool;
    /**
     * Used only if the no-argument getInstance runs before any call that passes a count; with one
     * thread, queued loads run one at a time.
     */
    private static final int DEFAULT_THREAD_COUNT = 1;
    /**
     * 任务队列
     */
    private LinkedList<Runnable> mTaskQueue;
    /**
     * 后台轮询线程
     */
    private Thread mPoolThread;
    /**
     * Created inside mPoolThread's run(), so it stays null until that thread gets there; addTask
     * waits on mSemaphorePoolThreadHandler for it.
     */
    private Handler mPoolThreadHandler;
    /**
     * UI线程中的Handler
     */
    private Handler mUIHandler;

    /**
     * Static and overwritten by the private constructor, so the no-argument getInstance reuses
     * whatever count and order were last given.
     */
    private static int mThreadCount = DEFAULT_THREAD_COUNT;
    private static Types mType = Types.LIFO;
    /**
     * Holds as many permits as pool threads; each dispatch takes one and each task gives one back,
     * so tasks leave mTaskQueue only when a thread is free, which leaves getTask's LIFO/FIFO
     * choice meaningful.
     */
    private Semaphore mSemaphonreThreadPool;

    /**
     * Starts at zero and gets one permit once mPoolThreadHandler exists, unblocking the first
     * addTask that found it null.
     */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);

    private static final String TAG = "TrilevelCacheImageLoader";


    /**
     * Static context set by both constructors; the no-argument getInstance passes it on to the
     * cache.
     */
    private static Context mContext;


    private TrilevelCacheImageLoader(int threadCount, Types type, Context context) {
        super();
        mType = type;
        mThreadCount = threadCount;
        mContext = context;
        // Fields are assigned before init so the static defaults match this instance.
        init(threadCount, type, context);
    }

    /**
     * Stores the context only; it starts no threads and creates no cache, queue or pool.
     */
    public TrilevelCacheImageLoader(Context appContext) {
        mContext = appContext;
    }

    private void init(int threadCount, Types type, Context context) {

        // Permit count equals the pool size given to newFixedThreadPool below.
        mSemaphonreThreadPool = new Semaphore(threadCount);

        mPoolThread = new Thread() {

            @Override
            public void run() {
                super.run();
                // The looper must be prepared before the Handler is created so that the Handler
                // binds to this thread.
                Looper.prepare();

                mPoolThreadHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        try {
                            // Blocks this looper thread while every permit is taken; later
                            // messages wait in the looper's queue and their tasks wait in
                            // mTaskQueue.
                            mSemaphonreThreadPool.acquire();
                            mThreadPool.execute(getTask());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };

                // Released only after mPoolThreadHandler is assigned, so a waiting addTask never
                // sees it null.
                mSemaphorePoolThreadHandler.release();

                // Runs until destroy quits the looper.
                Looper.loop();
            }

        };
        mPoolThread.start();

        // Built after the thread starts; loadImage reads the cache straight away, so it must exist
        // before getInstance returns.
        mLruCache = new TrilevelCacheImageCore(context);

        mTaskQueue = new LinkedList<Runnable>();
        mThreadPool = Executors.newFixedThreadPool(threadCount);
    }

    /**
     *
     * @param context
     * @param threadCount
     * @param type
     * @return
     */
    public static TrilevelCacheImageLoader getInstance(Context context,int threadCount,Types type) {
        // Double-checked locking; the count, order and context only take effect on the call that
        // creates the instance.
        if(mInstace == null){
            synchronized (TrilevelCacheImageLoader.class){
                if(mInstace == null){
                    mInstace = new TrilevelCacheImageLoader(threadCount,type,context);
                }
            }
        }
        return mInstace;
    }

    /**
     * 返回实例
     * @return
     */
    public static TrilevelCacheImageLoader getInstance() {

        if(mInstace == null){
            synchronized (TrilevelCacheImageLoader.class){
                if(mInstace == null){
                    mInstace = new TrilevelCacheImageLoader(mThreadCount,mType,mContext);
                }
            }
        }
        mInstace.hashCode();
        return mInstace;
    }

    /**
     * Quits the looper, interrupts the poll thread, stops the pool from taking new work and closes
     * the cache.
     */
    public void destroy(){
        if (mPoolThreadHandler != null) {
            mPoolThreadHandler.getLooper().quit();
        }
        mPoolThread.interrupt();
        mThreadPool.shutdown();
        mLruCache.close();
        mInstace=null;
    }

    /**
     * 加载图片
     * @param path
     * @param imageView
     * @param isLoadNer 是否从网络加载
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isLoadNer) {

        // Ignores null views, empty paths and paths containing no slash.
        if(imageView == null || TextUtils.isEmpty(path) || !path.contains("/"))return;
        // The tag is the latest path asked for this view; the UI handler drops results for older
        // paths, for example after a list row is reused.
        imageView.setTag(path);
        if(mUIHandler == null){
            // Handler() binds to the calling thread's looper, so the first loadImage must come
            // from the UI thread for setImageBitmap to run there.
            mUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImageViewBeanHolder holder = (ImageViewBeanHolder) msg.obj;
                    ImageView iv = holder.imageView;
                    if (iv.getTag().toString().equals(holder.path)) {
                        Log.i(TAG," path = " + holder.path);
                        iv.setImageBitmap(holder.bitmap);
                    }
                }
            };

        }

        Bitmap bm = getBitmapFromLruCache(path);
        if(bm != null){
            // Even a cache hit goes through the UI handler, so the bitmap is set on a later
            // message rather than now.
            refreshImageView(bm,imageView,path);
        }else{//核心模块
            if (isLoadNer) {

                addTask(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bm = null;
                        // Platforms below API level 8 use the HttpClient download; all others use
                        // HttpURLConnection.
                        if (Build.VERSION.SDK_INT < 8) {
                            bm = downloadImgByUrlHttpClient(path, imageView);
                        }else {
                            bm = downloadImgByUrl(path, imageView);
                        }

                        if (bm == null) {
                            // Gives the permit back even when the download yields nothing, so the
                            // queue keeps draining.
                            mSemaphonreThreadPool.release();
                            return;
                        }
                        mSemaphonreThreadPool.release();
                        addBitmap2LruCache(path,bm);
                        refreshImageView(bm,imageView,path);
                    }
                });
            } else {
                //添加任务,将任务回调放到线程池中处理
                addTask(new Runnable() {
                    @Override
                    public void run() {
                        //1、根据ImageView的大小，将bitmap加载到内存中，按照显示所需比例进行显示压缩
                        ImageSize imageSize = getImageSize(imageView);
                        // The path is treated as a local file here; a failed decode gives null,
                        // which addBitmap2LruCache skips.
                        Bitmap bm = decodeSampleBitmap(path,imageSize.width,imageSize.height);
                        //将Bitmap加载到内存缓存当中
                        addBitmap2LruCache(path,bm);
                        mSemaphonreThreadPool.release();
                        refreshImageView(bm,imageView,path);
                    }
                });
            }
        }
    }

    /**
     * 通过HttpURLConnection下载图片，并按ImageView大小压缩
     * @param urlStr
     * @param imageView 用来获取ImageView大小用于压缩
     * @return
     */
    public Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
        Bitmap bitmap = null;

        Log.i(TAG, "downloadImgByUrl *** ");

        HttpURLConnection connection = null;
        BufferedInputStream bufilterInputStream = null;
        try {
            // Any exception from connecting to decoding ends in the catch, and null is returned.
            URL    url     = new URL(urlStr);
            connection =  (HttpURLConnection)url.openConnection();
            connection.connect();
            final int  resultCode = connection.getResponseCode();
            Log.i(TAG, " ResponseCode = " + resultCode);
            InputStream inputStream = connection.getInputStream();
            bufilterInputStream = new BufferedInputStream(inputStream);

            Log.i(TAG, " befor available() = " + bufilterInputStream.available() );
            BitmapFactory.Options mOptions = null;
            mOptions = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four; the purgeable flags only matter to
            // platforms that honour them.
            mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            mOptions.inPurgeable = true;
            mOptions.inInputShareable = true;
            // First decodes the whole downloaded image at full size.
            Bitmap bmp=BitmapFactory.decodeStream(bufilterInputStream,null,mOptions);
            Log.i(TAG, "after available() = " + bufilterInputStream.available() );
            // 1)
            //将bitmap转为  InputStream 为了获取option参数
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes by URL suffix (png, webp, else JPEG) at quality 50; PNG is lossless, so
            // it ignores the quality value.
            if(urlStr.endsWith("png")){
                bmp.compress(Bitmap.CompressFormat.PNG, 50, baos);
            }else if(urlStr.endsWith("webp")){
                bmp.compress(Bitmap.CompressFormat.WEBP, 50, baos);
            }else{
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            }
            final byte[] ab = baos.toByteArray();

            // The re-encoded bytes sit in memory, so they can be read twice: once for bounds, once
            // for the sampled decode.
            InputStream isBm=new ByteArrayInputStream(ab);
            Log.i(TAG, " befor available() isBm = " + isBm.available() );
            // 1)
            isBm.mark(isBm.available());// 要在read操作前调用才有效
            // 2)
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
            // allocated.
            BitmapFactory.decodeStream(isBm, null, options);
            Log.i(TAG, "after available() isBm = " + isBm.available() );
            // 3)
            ImageSize imageSize = getImageSize(imageView);
            options.inSampleSize = getBitmapSampleSize(options, imageSize.width, imageSize.height);
            // 4)
            // 注意这一句：一定要设为false，否则前面的decodeStream不会返回bitmap
            options.inJustDecodeBounds = false;
            if(isBm.markSupported())
            {
                // ByteArrayInputStream supports mark, so this rewinds to the start marked above
                // before the second decode.
                isBm.reset();
            }

            // Decodes at 1/inSampleSize of the re-encoded size, fitted to the view.
            Bitmap bm = BitmapFactory.decodeStream(isBm, null, options);
            isBm.close();
            baos.close();
            // Closed here for the success path; the finally block closes and disconnects again on
            // every path.
            bufilterInputStream.close();
            connection.disconnect();
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            if(bufilterInputStream!=null)
            {
                try {
                    bufilterInputStream.close();
                } catch (IOException e) {
                }
            }
            if(connection!=null)
            {
                connection.disconnect();
            }
        }

        // Still null when an exception was caught.
        return bitmap;
    }

    /**
     *   通过HttpClient下载图片，并按ImageView大小压缩
     * @param url
     * @param view 用来获取ImageView大小用于压缩
     * @return
     */
    public Bitmap downloadImgByUrlHttpClient(String url, ImageView view) {
        Bitmap map = null;
        Log.i(TAG, "downloadImgByUrlHttpClient *** ");
        // A new client per call; its connection manager is shut down in finally whatever happens.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse res = httpClient.execute(get);
            // Only status 200 is decoded; for any other status the method returns null.
            if (200 == res.getStatusLine().getStatusCode()) {//连接成功
                HttpEntity entity = res.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                Log.i(TAG, " befor available() = " + bufferedInputStream.available());

                // 1)
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 2)
                map = BitmapFactory.decodeStream(bufferedInputStream, null, options);
                Log.i(TAG, "after available() = " + bufferedInputStream.available());
                // 1)
                //将bitmap转为InputStream 为了获取option参数
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if(url.endsWith("png")){
                    map.compress(Bitmap.CompressFormat.PNG, 50, baos);
                }else if(url.endsWith("webp")){
                    map.compress(Bitmap.CompressFormat.WEBP, 50, baos);
                }else{
                    map.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                }

                final byte[] ab = baos.toByteArray();
                InputStream isBm=new ByteArrayInputStream(ab);
                Log.i(TAG, " befor available() isBm = " + isBm.available() );
                // 1)
                isBm.mark(isBm.available());// 要在read操作前调用才有效
                // 2)
                BitmapFactory.Options mm = new BitmapFactory.Options();
                mm.inJustDecodeBounds = true;
                // The bounds-only decode returns no bitmap, so map is reassigned from the sampled
                // decode further down.
                map = BitmapFactory.decodeStream(isBm, null, mm);
                // 3)
                ImageSize imageSize = getImageSize(view);
                mm.inSampleSize = getBitmapSampleSize(mm,imageSize.width,imageSize.height);
                // 4)
                // 注意这一句：一定要设为false，否则前面的decodeStream不会返回bitmap
                mm.inJustDecodeBounds = false;
                if(isBm.markSupported())
                {
                    isBm.reset();
                }
                // Second pass over the same rewound bytes, now with the sample size from the view.
                Bitmap bm = BitmapFactory.decodeStream(isBm, null, mm);
                isBm.close();
                baos.close();
                bufferedInputStream.close();
                map = bm;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return map;
    }

    /**
     * 刷新ImageView
     * @param bm
     * @param imageView
     * @param path
     */
    private void refreshImageView(Bitmap bm, ImageView imageView, String path) {
        //放到UI线程中更新ImageView
        Message msg = Message.obtain();
        // Bundles bitmap, view and path so the UI handler can check the view's tag against the
        // path.
        ImageViewBeanHolder holder = new ImageViewBeanHolder();
        holder.bitmap = bm;
        holder.imageView = imageView;
        holder.path = path;
        msg.obj = holder;
        mUIHandler.sendMessage(msg);
    }

    /**
     * 将Bitmap加载到内存缓存当中
     * @param path
     * @param bm
     */
    private void addBitmap2LruCache(String path, Bitmap bm) {

        // Keeps the first bitmap stored under a path and never caches null.
        if(getBitmapFromLruCache(path) == null){
            if(bm != null)
                mLruCache.putBitmap(path,bm);
        }
    }

    /**
     * 将bitmap的大小调整到跟imageView大小一致
     * @param path
     * @param width
     * @param height
     * @return
     */
    private Bitmap decodeSampleBitmap(String path, int width, int height) {

        // Two passes over the file: bounds first, then pixels at the computed sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 1)
        options.inJustDecodeBounds = true;
        // 2)
        BitmapFactory.decodeFile(path, options);
        // 3)
        options.inSampleSize = getBitmapSampleSize(options, width, height);
        // 4)
        // 注意这一句：一定要设为false，否则前面的decodeFile不会返回bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Returns the larger rounded ratio, or 1 if the image already fits; a 1000x800 image for a
     * 200x200 view gives round(5.0)=5 and round(4.0)=4, so 5, while 300x100 gives round(1.5)=2 and
     * round(0.5)=1, so 2.
     */
    private int getBitmapSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;

        int inSampleSize = 1;
        if(width <= reqWidth && height <= reqHeight){
            return inSampleSize;
        }
        int widthRadio = Math.round(width * 1.0f / reqWidth);
        int huRadio = Math.round(height * 1.0f/reqHeight);
        inSampleSize = Math.max(widthRadio,huRadio);
        return inSampleSize;
    }

    /**
     * Picks each dimension by falling back in turn: measured size, then layout params, then the
     * max field read by reflection, then the screen size, so the result is always taken from the
     * first source that is above zero.
     */
    private ImageSize getImageSize(ImageView imageView) {

        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();

        // ImageView的布局参数
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        int width = imageView.getWidth();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they fall through to the next source just
        // as an unmeasured zero does.
        if (width <= 0 && layoutParams != null) width = layoutParams.width;//通过LayoutParams的getLayoutWidth来获取
        if (width <= 0) width = getImageViewFieldValue(imageView,"mMaxWidth");//通过反射获取最大值

        if (width <= 0) width = displayMetrics.widthPixels;//使用屏幕宽度

        int height = imageView.getHeight();
        if (height <= 0 && layoutParams != null) height = layoutParams.height;
        if (height <= 0) height = getImageViewFieldValue(imageView,"mMaxHeight");

        if (height <= 0) height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;

        return imageSize;
    }

    /**
     * 反射获取ImageView设置的最大宽度或高度
     * @param object
     * @param field
     * @return
     */
    private int getImageViewFieldValue(Object object, String field) {

        int value = 0;
        try {
            // getDeclaredField looks only at the runtime class itself; if the field is not found
            // there, the exception is logged and 0 is returned.
            Field filedField = object.getClass().getDeclaredField(field);
            filedField.setAccessible(true);
            int fieldValue = filedField.getInt(object);
            // Values of zero or less and Integer.MAX_VALUE count as unset and give 0, so the
            // caller moves on to the screen size.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 向队列加入任务
     * @param run
     */
    private synchronized void addTask(Runnable run){

        // Synchronized so that queueing and the wait for the handler happen for one caller at a
        // time.
        mTaskQueue.add(run);
        if(mPoolThreadHandler == null){
            try {
                mSemaphorePoolThreadHandler.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The what value is unused; one message per task means each message dispatches exactly one
        // queued task.
        mPoolThreadHandler.sendEmptyMessage(0x11);//不重要，此处任何数量都可以
    }

    /**
     * 从任务队列中取任务
     * @return
     */
    private Runnable getTask() {
        // LIFO serves the newest request first, so the most recently bound views load first. Any
        // order other than LIFO or FIFO returns null.
        if(mType == Types.LIFO)
            return mTaskQueue.removeLast();
        else if(mType == Types.FIFO){
            return mTaskQueue.removeFirst();
        }
        return null;
    }

    /**
     * 从内存缓存中获取
     * @param key
     * @return
     */
    private Bitmap getBitmapFromLruCache(String key) {
        return mLruCache.getBitmap(key);
    }

    /**
     * 存储ImageView需要的数据
     */
    class ImageViewBeanHolder {
        /**
         * Carrier passed through Message.obj to the UI handler.
         */
        public Bitmap bitmap;
        public ImageView imageView;
        public String path;
    }

    /**
     * 获得ImageView的最大宽度/高度
     */
    class ImageSize {
        /**
         * Target size in pixels for sampling, filled by getImageSize.
         */
        public int width;
        public int height;
    }
}
