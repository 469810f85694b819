/*
 * Lets the user pick files from device storage and returns the choice to the calling activity
 * through setResult. Once storage permission is granted, the MediaStore is queried. Depending on
 * isShowAllFile, the query covers images only, or documents, slides, spreadsheets, images and
 * optionally apk/rar files. The returned paths fill a GridView through Image_SelectorAdapter, and
 * listclick holds a parallel "0"/"1" mark for each path. The same pass groups paths into
 * ImageFloder entries; after that, a Handler message builds the folder popup, and picking a folder
 * there rebuilds the grid. With type 0 the user picks several paths and confirms them as a "list"
 * extra; any other type returns one tapped path as "url".
 */
package com.seldeto.medicalcare.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.Image_SelectorAdapter;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.imageselect.ImageFloder;
import com.seldeto.medicalcare.imageselect.ListImageDirPopupWindow;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Receives folder picks from the popup through selected() and taps on the send label and bottom
 * bar through onClick().
 */
public class Image_SelectorActivity extends PermissionActivity implements View.OnClickListener,
        ListImageDirPopupWindow.OnImageDirSelected {
    /**
     * Values above 0 switch both the media query and the folder grouping to extension-based
     * categories; values above 1 also admit apk and rar files.
     */
    private int isShowAllFile = 0; // 0 是只显示图片,1,显示共享所有文件,2 显示所有文件

    /**
     * Implemented inline and handed to the adapter, which reports the current selection; in type 0
     * that list becomes both chooseImgPath and idsImgPath.
     */
    public interface urlListCallBack {//接口回调
        void onclick(List<String> chooseImgPath);
    }

    private TextView mChooseDir;
    // 图片数量
    private int mPicsSize;
    private GridView gridView;
    // 图片路径list
    private ArrayList<String> listImgPath;
    // 带对号的路径list
    private ArrayList<String> listclick = new ArrayList<String>();
    // 主界面显示值了全部数据
    private List<String> mImgs;
    // 选中照片路径
    private ArrayList<String> idsImgPath;
    /**
     * Paths returned by the send label; addclick rebuilds it from idsImgPath, and the adapter
     * callback replaces it outright.
     */
    private ArrayList<String> chooseImgPath = new ArrayList<String>();
    /*** 提示 ***/
    private TextView appear_send;
    /*** 类型 0发送图片选择器 其他选择二维码 ***/
    private int type;
    private Image_SelectorAdapter adapter;
    private RelativeLayout id_bottom_ly;
    private int mScreenHeight;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    private NormalTopBar normalTopBar;
    /**
     * Filled either on the main thread in getImgPathList or on a worker thread in selectImage, and
     * given to the popup only after message 1 arrives, once filling has finished.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Directories that already have a folder entry, so each parent directory yields one
     * ImageFloder however many images it holds.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Running sum of the per-folder image counts computed in selectImage.
     */
    int totalCount = 0;
    private boolean selectOne; // 是否只选择一张不能多选
    //如果选择文件，首先设定五个文件类别
    // 文档 图片 表格 ppt 其他
    // 0
    private ImageFloder imageFloder = new ImageFloder();
    private List<String> imageList = new ArrayList<String>();
    // 1
    private ImageFloder docFloder = new ImageFloder();
    private List<String> pathList = new ArrayList<String>();

    // 2
    private ImageFloder pptFloder = new ImageFloder();
    private List<String> pptList = new ArrayList<String>();
    // 3
    private ImageFloder excleFloder = new ImageFloder();
    private List<String> excleList = new ArrayList<String>();

    // 4
    private ImageFloder otherFloder = new ImageFloder();
    private List<String> otherList = new ArrayList<String>();
    /**
     * Built on the main thread during construction, so a message sent by the worker in selectImage
     * is handled on the UI thread, where the popup can be created.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 means mImageFloders is complete and the folder popup can be built from it.
            if (msg.what == 1) {
                initListDirPopupWindw();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_image_selector);
        normalTopBar.setTile(R.string.attach_my_file);
        // getExtras() must not be null, so the caller has to pass at least one extra; a missing
        // "type" reads as 0, the multi-select mode.
        type = getIntent().getExtras().getInt("type");// 类型 0发送图片选择器 其他选择二维码
        selectOne = getIntent().getExtras().getBoolean("selectOne", false);
        isShowAllFile = getIntent().getExtras().getInt("isShowAllFile", 0);// 默认只显示图片
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Stored for the folder popup, whose height is 70% of this value.
        mScreenHeight = outMetrics.heightPixels;
        // mScreenHeight 设置图片区域的布局的比例
        initView();
        initEvent();

    }

    // 初始化
    private void initView() {
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        // 内容区域
        gridView = (GridView) findViewById(R.id.vgv);
        id_bottom_ly = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        id_bottom_ly.setOnClickListener(this);
        // In type 0 this list must be present, because it is edited and iterated below; it may
        // contain the marker "img".
        idsImgPath = getIntent().getStringArrayListExtra("list");// 默认选中的图片加入到该路径
        appear_send = (TextView) findViewById(R.id.appear_send);
        // 权限检验
        requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
            @Override
            public void onGranted() {
                // 获取全部图片路径
                listImgPath = getImgPathList();

                // Only the paths need reversing here, because every listclick entry is still "0"
                // at this point.
                Collections.reverse(listImgPath);

                if (type == 0) {
                    // Drops the "img" marker so that it is neither counted nor matched against
                    // real paths.
                    idsImgPath.remove("img");
                    appear_send.setText(getString(R.string.chat_msg_remarks_ok));
                    appear_send.setVisibility(View.VISIBLE);
                    appear_send.setOnClickListener(Image_SelectorActivity.this);
                    // 标记默认选中的图片
                    addclick();
                    // Shows the count of preselected paths; for example, three of them give the
                    // confirm label followed by "( 3 )".
                    if (chooseImgPath != null && chooseImgPath.size() != 0) {
                        appear_send.setText(
                                getString(R.string.chat_msg_remarks_ok) + "( " + String.valueOf(chooseImgPath.size()) + " )");
                    }
                } else {
                    normalTopBar.setTile(R.string.me_searchimage_QRCode);
                }
                // The callback acts only in type 0; other types return their result through the
                // item click listener below.
                adapter = new Image_SelectorAdapter(type, Image_SelectorActivity.this, listImgPath, listclick, idsImgPath,
                        selectOne, isShowAllFile, new urlListCallBack() {
                    @Override
                    public void onclick(List<String> Path) {
                        if (type == 0) {
                            // The cast requires the adapter to pass an ArrayList. idsImgPath
                            // points at the same list so that a later folder switch re-marks these
                            // choices through addclick.
                            chooseImgPath = (ArrayList<String>) Path;// 接收回调
                            idsImgPath = chooseImgPath;
                            if (chooseImgPath.size() == 0) {
                                appear_send.setText(getString(R.string.chat_msg_remarks_ok));
                            } else {
                                appear_send.setText(getString(R.string.chat_msg_remarks_ok) + "( " + String.valueOf(chooseImgPath.size()) + " )");
                            }

                        }
                    }
                });
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // For any type other than 0, a single tap ends the activity with that path as
                // "url"; the send label is not used.
                if (type != 0) {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            setResult(RESULT_OK,
                                    new Intent().putExtra("url", listImgPath.get(position)));
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                ToastUtil.show(Image_SelectorActivity.this, deniedPermissions);
            }
        });


    }

    /**
     * 检查是否已经选择 listclick 图片是否在选择文件数组里面
     */
    private void addclick() {
        // 包括图片位置 和 选中位置
        for (int i = 0; i < idsImgPath.size(); i++) {
            // Copies each preselected path except the marker into chooseImgPath, so the send label
            // can return them even before the adapter reports a change.
            if (!idsImgPath.get(i).equals("img")) {
                chooseImgPath.add(idsImgPath.get(i));
            }
            // Compares every preselected path with every listed path. A match at index j sets
            // listclick[j] to "1" by inserting and then removing the old "0", which keeps
            // listclick as long as listImgPath. For example, [0,0,0] with j=1 becomes [0,1,0,0]
            // and then [0,1,0].
            for (int j = 0; j < listImgPath.size(); j++) {
                if (idsImgPath.get(i).equals(listImgPath.get(j))) {
                    listclick.add(j, "1");
                    listclick.remove(j + 1);
                }
            }
        }
    }

    /**
     * 通过内容提供者获取SD卡所有图图路径
     */
    private ArrayList<String> getImgPathList() {
        // Returns paths in cursor order. Along the way it appends one "0" to listclick per
        // returned path and fills the category lists and mImageFloders.
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor;
        ContentResolver contentResolver = getContentResolver();
        List<Cursor> cursorList = new ArrayList<>();
        cursorList.clear();//先清除历史
        // isShowAllFile > 0 时查询文档、图片、ppt、excel，大于1时再查询apk、rar
        if (isShowAllFile > 0) {
            // 文档
            Cursor docCursor = contentResolver.query(Uri.parse("content://media/external/file"), new String[]{"_data"},
                    MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[]{"%" + ".doc", "%" + ".docx"}, null);
            // 图片
            Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA
                    }, null, null, null);
            // ppt
            Cursor pptCursor = contentResolver.query(Uri.parse("content://media/external/file"), new String[]{"_data"},
                    MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ? or "
                            + MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[]{"%" + ".ppt", "%" + ".pps", "%" + ".pptx"}, null);
            // excel
            cursor = contentResolver.query(Uri.parse("content://media/external/file"), new String[]{"_data"},
                    MediaStore.Files.FileColumns.DATA + " like ? or " + MediaStore.Files.FileColumns.DATA + " like ? or "
                            + MediaStore.Files.FileColumns.DATA + " like ?",
                    new String[]{"%" + ".xls", "%" + ".xlsx", "%" + ".xlsm"}, null);
            // The order of cursors here sets the list order (spreadsheets, slides, documents,
            // images); initView later reverses the whole list.
            cursorList.add(cursor);
            cursorList.add(pptCursor);
            cursorList.add(docCursor);
            cursorList.add(imageCursor);

            if (isShowAllFile > 1) {
                // cursor is reused for the apk query; the spreadsheet cursor is already in
                // cursorList, so it is still drained and closed below.
                cursor = contentResolver.query(Uri.parse("content://media/external/file"), new String[]{"_data"},
                        MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%" + ".apk"}, null);
                Cursor rarCursor = contentResolver.query(Uri.parse("content://media/external/file"), new String[]{"_data"},
                        MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%" + ".rar"}, null);
                cursorList.add(cursor);
                cursorList.add(rarCursor);
            }

        } else // 仅仅处理图片
        {
            // Column 1 of this projection is DATA, which the image-only branch below reads by
            // index.
            cursorList.add(contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.DATA
                    },
                    null, null, null));

        }
        // 处理从列表中选择数据文件
        for (Cursor c : cursorList) {
            // Each cursor is drained fully and closed before the next one is read.
            while (c.moveToNext()) {
                if (isShowAllFile > 0) {
                    boolean add = false;
                    String path = "";
                    // All cursors in this mode project DATA. When a row's DATA is null, column 1
                    // is tried instead, and a non-null value there is kept without being put in
                    // any category.
                    path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));// 路径
                    if (path == null) {
                        path = c.getString(1);
                        add = path != null;
                    } else {
                        // 按扩展名归类
                        if (path.endsWith(".doc") || path.endsWith(".docx")) {
                            pathList.add(path);
                            add = true;
                        } else if (path.endsWith(".ppt") || path.endsWith(".pps") || path.endsWith(".pptx")) {
                            pptList.add(path);
                            add = true;
                        } else if (path.endsWith(".xls") || path.endsWith(".xlsx") || path.endsWith(".xlsm")) {
                            excleList.add(path);
                            add = true;
                        } else if (path.endsWith(".bmp") || path.endsWith(".gif") || path.endsWith(".jpeg") || path.endsWith(".jpeg2000") || path.endsWith(".tiff") || path.endsWith(".png") ||
                                path.endsWith(".svg") || path.endsWith(".pcx") || path.endsWith(".dxf") || path.endsWith(".wmf") || path.endsWith(".emf") || path.endsWith(".tga") || path.endsWith(".jpg")) {
                            imageList.add(path);
                            add = true;
                        } else if (isShowAllFile > 1
                                && (path.endsWith(".apk") || path.endsWith(".exe") || path.endsWith(".rar"))) {
                            otherList.add(path);
                            add = true;
                        }


                    }
                    // list and listclick grow together, so index j in one always pairs with index
                    // j in the other.
                    if (add) {
                        list.add(path);
                        listclick.add("0");
                    }
                } else {
                    list.add(c.getString(1));
                    listclick.add("0");
                }
            }
            c.close();
        }


        //无异常情况下进行初始化
        if (pathList != null && pathList.size() > 0) {
            docFloder.setDir("/doc文档");
            docFloder.setParhList(pathList);
            docFloder.setFirstImagePath(pathList.get(0));
            docFloder.setCount(pathList.size());
            mImageFloders.add(docFloder);
        }

        if (pptList != null && pptList.size() > 0) {
            pptFloder.setDir("/ppt文件");
            pptFloder.setParhList(pptList);
            pptFloder.setFirstImagePath(pptList.get(0));
            pptFloder.setCount(pptList.size());
            mImageFloders.add(pptFloder);
        }
        if (excleList != null && excleList.size() > 0) {
            excleFloder.setDir("/excel文件");
            excleFloder.setParhList(excleList);
            excleFloder.setFirstImagePath(excleList.get(0));
            excleFloder.setCount(excleList.size());
            mImageFloders.add(excleFloder);
        }

        if (imageList != null && imageList.size() > 0) {
            imageFloder.setDir("/图片");
            imageFloder.setParhList(imageList);
            imageFloder.setFirstImagePath(imageList.get(0));
            imageFloder.setCount(imageList.size());
            mImageFloders.add(imageFloder);
        }

        if (otherList != null && otherList.size() > 0) {
            otherFloder.setDir("/其他文件");
            otherFloder.setParhList(otherList);
            otherFloder.setFirstImagePath(otherList.get(0));
            otherFloder.setCount(otherList.size());
            mImageFloders.add(otherFloder);
        }

        // In file mode the folders are already complete, so the popup can be built right away. In
        // image mode the grouping runs on a worker thread, which sends the same message when it
        // finishes.
        if (isShowAllFile > 0) {
            handler.sendEmptyMessage(1);

        } else {// 仅显示图片时扫描图片目录
            selectImage();

        }
        return list;

    }

    /**
     * 利用ContentProvider扫描手机中的图片，按所在目录生成文件夹列表
     */
    private void selectImage() {
        // Runs off the main thread and writes mImageFloders, mDirPaths, totalCount and mPicsSize;
        // it signals the UI thread with message 1 only after the loop ends.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContentResolver();

                //只查询jpeg和png的图片
                Cursor cursor = resolver.query(imageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                String firstImage = null;

                // Rows are sorted by DATE_MODIFIED, and the first image seen in each new directory
                // becomes that folder's cover.
                while (cursor.moveToNext()) {
                    // 获取图
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    // A path with no parent directory, such as a bare file name, yields no folder.
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    // Only the first image in each directory creates a folder; later rows are
                    // skipped because the count below already covers the whole directory.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                    }
                    // Reassigns the imageFloder field, so after the loop the field holds the last
                    // folder created.
                    imageFloder = new ImageFloder();
                    imageFloder.setDir(dirPath);
                    imageFloder.setFirstImagePath(path);

                    // Counts by listing the directory on disk rather than from the cursor. For
                    // example, a folder holding a.jpg, b.png and c.gif counts 2.
                    int picSize = parentFile.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png") ||
                                    filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }).length;
                    totalCount += picSize;
                    imageFloder.setCount(picSize);
                    mImageFloders.add(imageFloder);
                    // mPicsSize keeps the size of the largest folder seen so far.
                    if (picSize > mPicsSize) {
                        mPicsSize = picSize;
                    }
                }
                cursor.close();
                handler.sendEmptyMessage(1);
            }
        }).start();

    }

    /**
     * 监听
     */
    private void initEvent() {
        // Closes the activity without calling setResult, so the caller receives the default
        // cancelled result.
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appear_send:
                // With nothing selected the tap does nothing and the activity stays open.
                if (chooseImgPath.size() != 0) {
                    setResult(RESULT_OK,
                            new Intent().putStringArrayListExtra("list", chooseImgPath));
                    finish();
                }
                break;
            case R.id.id_bottom_ly:
                // 文件夹列表尚未初始化
                if (mListImageDirPopupWindow == null) {
                    // The popup exists only after message 1 has been handled, so taps made before
                    // folder grouping ends are ignored.
                    break;
                }
                mListImageDirPopupWindow
                        .setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(id_bottom_ly, 0, 0);
                // 设置背景颜色变暗
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window behind the popup; the dismiss listener set in
                // initListDirPopupWindw restores alpha to 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
                break;
        }
    }


    public interface ImageClickCallBack {//接口回调
        void onclick(View view);
    }

    /*****
     * 初始化展示文件 夹路径
     */
    private void initListDirPopupWindw() {


        // The popup spans the full width and 70% of the screen height; on a 1920 px screen that is
        // (int)(1920 × 0.7) = 1344 px.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (mScreenHeight * 0.7),
                mImageFloders,
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_dir, null));


        // Runs on every dismissal, including the one at the end of selected(), so the window never
        // stays dimmed.
        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景颜色
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 设置选择文件夹的回调
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(ImageFloder floder) {
        //在所有文件下需要重新处理
        if (isShowAllFile > 0) {
            // File-mode folders carry full paths. Image-mode folders only name a directory, which
            // is listed again on disk with the same three-suffix filter; the directory is prefixed
            // to each name below.
            mImgs = floder.getPathList();
        } else {
            mImgs = Arrays.asList(new File(floder.getDir())
                    .list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg") || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    }));
        }
        // listImgPath is cleared and refilled in place rather than replaced with a new list.
        listImgPath.clear();// 清空
        if (isShowAllFile > 0) {
            for (int i = 0; i < mImgs.size(); i++) {
                listImgPath.add(mImgs.get(i));// 将新的数据加入
            }
        } else {
            for (int i = 0; i < mImgs.size(); i++) {
                listImgPath.add(floder.getDir() + "/" + mImgs.get(i));// 将新的数据加入
            }
        }
        // Reversed so that the folder's entries appear in the same order convention as the initial
        // grid.
        Collections.reverse(listImgPath);
        // Rebuilt with one "0" per new path so that its length matches listImgPath before addclick
        // marks anything.
        listclick.clear();
        for (int i = 0; i < listImgPath.size(); i++) {
            listclick.add("0");
        }
        // Starting empty lets addclick rebuild the selection from idsImgPath. That list still
        // holds the choices the adapter last reported, so picks made in other folders survive a
        // folder switch.
        chooseImgPath = new ArrayList<String>();// 下次加载
        if (type == 0) {
            addclick();
        }
        // A new adapter is built over the refilled lists, with the same callback behaviour as in
        // initView.
        adapter = new Image_SelectorAdapter(type, Image_SelectorActivity.this, listImgPath,
                listclick, idsImgPath, selectOne, isShowAllFile,
                new urlListCallBack() {
                    @Override
                    public void onclick(List<String> path) {
                        if (type == 0) {
                            chooseImgPath = (ArrayList<String>) path;// 接收回调
                            idsImgPath = chooseImgPath;
                            if (chooseImgPath.size() == 0) {
                                appear_send.setText(getString(R.string.chat_msg_remarks_ok));
                            } else {
                                appear_send.setText(getString(R.string.chat_msg_remarks_ok) + "( " + String.valueOf(chooseImgPath.size()) + " )");
                            }

                        }
                    }
                });
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mChooseDir.setText(floder.getName());// 标题设置成选择文件夹的标题
        if (type == 0) {
            // Resets the label to its plain text; the count reappears the next time the adapter
            // reports a selection.
            appear_send.setText(getString(R.string.chat_msg_remarks_ok));
        }
        // Closing the popup triggers its dismiss listener, which restores the window alpha.
        mListImageDirPopupWindow.dismiss();
    }
}
