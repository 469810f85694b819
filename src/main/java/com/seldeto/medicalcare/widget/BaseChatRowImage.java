/*
 * Renders a chat row for an image message, choosing the received or sent layout by message
 * direction and loading a thumbnail into the image view. Setup settles the thumbPath field first,
 * then calls showImageView, which looks in a shared bitmap cache keyed by that field and otherwise
 * decodes from disk on an AsyncTask and caches the result. When nothing decodes, a failed
 * attachment is downloaded again if the network is up, and a transferred one is loaded by Glide
 * from thumbPath. Tapping the bubble opens the full-size viewer with the image file and the
 * thumbPath from the last setup.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ChatShowBigImageActivity;
import com.seldeto.medicalcare.utils.BitmapUtils;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.HtkImageUtil;
import com.seldeto.medicalcare.utils.ImageCacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BaseChatRowImage extends BaseChatRowFile {

    protected ImageView imageView;
    private File file;
    private String thumbPath;
    private ImageAttachment image;
    private final int width;
    private final int height;

    public BaseChatRowImage(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once per row; decoding samples to the full screen width, and Glide
        // is held to a quarter of the width by a third of the height, e.g. 1080x1920 gives
        // 270x640.
        width = wManager.getDefaultDisplay().getWidth();
        height = wManager.getDefaultDisplay().getHeight();
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_picture
                : R.layout.chat_row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
    }

    @Override
    protected void onSetUpView() {
        if (message.getMsgType() == MsgTypeEnum.image) {
            image = (ImageAttachment) message.getAttachment();
            this.thumbPath = image.getThumbPathForSave();
            if (message.getDirect() == MsgDirectionEnum.In) {
                // Incoming attachments in any status other than def or transferring show the
                // progress views over a placeholder while loading.
                if (message.getAttachStatus() != AttachStatusEnum.def && message.getAttachStatus() != AttachStatusEnum.transferring) {
                    progressBar.setVisibility(View.VISIBLE);
                    percentageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.default_image);
                    String path = image.getPath();
                    String remotePath = image.getPathForSave();
                    // If no thumbnail file exists yet and a local path is known, thumbPath falls
                    // back to a thumbnail path derived from that local file, which also becomes
                    // the cache key.
                    if (!new File(thumbPath).exists() && (path != null && !path.isEmpty())) {
                        thumbPath = HtkImageUtil.getThumbnailImagePath(path);
                    }
                    showImageView(remotePath, imageView, path, message);
                } else {
                    imageView.setImageResource(R.drawable.default_image);
                    String path = image.getPath();
                    showImageView(image.getPathForSave(), imageView, path, message);
                    setMsgCalback();
                }
                // Returning here keeps incoming messages out of the sending path below.
                return;
            }
            if (image != null) {
                String path = image.getPath();
                String remotePath = image.getPathForSave();
                // Outgoing images derive the thumbnail path from the local file only when the
                // attachment supplies none.
                if (thumbPath == null) {
                    thumbPath = HtkImageUtil.getThumbnailImagePath(path);
                }
                showImageView(remotePath, imageView, path, message);
                handleSendMessage();
            }

        }
    }

    @Override
    protected void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    protected void onBubbleClick() {
        Intent intent = new Intent(context, ChatShowBigImageActivity.class);
        image = (ImageAttachment) message.getAttachment();
        String path = image.getPath();
        String remotePath = image.getPathForSave();
        // The local path wins over the save path; when both are null the user gets a toast and no
        // activity starts.
        if (path != null) {
            file = new File(path);
        } else if (remotePath == null) {
            Toast.makeText(context, R.string.cant_find_pictures, Toast.LENGTH_SHORT).show();
            return;
        } else {
            file = new File(remotePath);
        }
        // Only an existing file is passed as a URI together with the message; otherwise the viewer
        // gets just the local path string under "localUrl".
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            intent.putExtra("uri", uri);
            intent.putExtra("message", message);
        } else {
            intent.putExtra("localUrl", image.getPath());
        }
        // A read receipt goes out on opening, and only for unread incoming messages in one-to-one
        // sessions.
        if (message != null && message.getDirect() == MsgDirectionEnum.In) {
            if (!message.isRemoteRead() && message.getSessionType() == SessionTypeEnum.P2P)
                NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
        }
        intent.putExtra("theme", thumbPath);
        context.startActivity(intent);
    }

    /**
     * load image into image view
     */
    private boolean showImageView(final String thumbernailPath, final ImageView iv,
                                  final String localFullSizePath, final IMMessage message) {
        // The lookup uses the thumbPath field, not the thumbernailPath parameter, so onSetUpView
        // must set the field before calling this.
        Bitmap bitmap = ImageCacheUtils.getInstance().get(thumbPath);
        if (bitmap != null) {
            // A cached bitmap is re-encoded to PNG bytes so Glide can load and resize it to the
            // same override box as the disk path.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            Glide.with(context).load(byteArray).override(width / 4, height / 3).into(iv); //隐藏进度条
            progressBar.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            return true;
        }
        new AsyncTask<Object, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... args) {
                // Sources are tried in order: the thumbnail file, then the full-size local file;
                // with neither on disk, null is returned.
                if (thumbernailPath != null && new File(thumbernailPath).exists()) {
                    return BitmapUtils.decodeSampledBitmapFrom(thumbernailPath, width);
                } else if (localFullSizePath != null && new File(localFullSizePath).exists()) {
                    return BitmapUtils.decodeSampledBitmapFrom(localFullSizePath, width);
                } else if (message.getDirect() == MsgDirectionEnum.Out) {
                    if (localFullSizePath != null && new File(localFullSizePath).exists()) {
                        return BitmapUtils.decodeSampledBitmapFrom(localFullSizePath, width);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                if (image != null) {
                    iv.setImageBitmap(image);
                    progressBar.setVisibility(View.GONE);
                    percentageView.setVisibility(View.GONE);
                    // The bitmap is stored only when thumbPath is not already among the cache
                    // keys, so an existing entry is never replaced.
                    if (!ImageCacheUtils.getInstance().getKey().contains(thumbPath)) {
                        ImageCacheUtils.getInstance().put(thumbPath, image);
                    }
                } else {
                    iv.setImageResource(R.drawable.default_image);
                    // A failed attachment is requested again on a plain thread only while the
                    // network is connected; offline, the placeholder stays.
                    if (message.getAttachStatus() == AttachStatusEnum.fail) {
                        if (CommonUtils.isNetWorkConnected(activity)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                                }
                            }).start();
                        }
                    } else if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                        progressBar.setVisibility(View.GONE);
                        percentageView.setVisibility(View.GONE);
                        Glide
                                .with(context)
                                .load(thumbPath)
                                .override(width / 4, height / 3)
                                .into(iv);
                    }
                }
            }
        }.execute();
        // Both branches return true, so callers cannot tell a cache hit from a background load.
        return true;
    }
}
