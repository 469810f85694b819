/*
 * Draws a video chat row. A thumbnail source is picked by direction: the saved thumbnail file for
 * received videos, the saved video file for sent ones, from which a frame is extracted. Bitmaps
 * are cached in ImageCacheUtils under locaPath (the video path, or the thumbnail path when that is
 * null), and on a cache miss they are decoded in an AsyncTask. A failed decode for an incoming
 * attachment whose status is fail triggers a re-download when online. Clicking opens
 * PlayVideoActivity and sends a read receipt for unread P2P messages.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.BitmapUtils;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.ImageCacheUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseChatRowVideo extends BaseChatRowFile
{

    private ImageView imageView, playView;
    private TextView sizeView, timeLengthView;
    private VideoAttachment video;
    /**
     * Cache key for the thumbnail bitmap: the video path if set, else the thumbnail path.
     */
    private String locaPath = null;
    /**
     * Decoded in showVideoThumbView; null means no thumbnail is attempted.
     */
    private String thumbSource;

    public BaseChatRowVideo(Context context, IMMessage message, int position, BaseAdapter adapter)
    {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView()
    {
        inflater.inflate(message.getDirect() == MsgDirectionEnum.In ? R.layout.chat_row_received_video : R.layout.chat_row_sent_video,
                this);

    }

    @Override
    protected void onFindViewById()
    {
        imageView = ((ImageView) findViewById(R.id.chatting_content_iv));
        sizeView = ((TextView) findViewById(R.id.chatting_size_iv));
        timeLengthView = ((TextView) findViewById(R.id.chatting_length_iv));
        playView = ((ImageView) findViewById(R.id.chatting_status_btn));
        percentageView = ((TextView) findViewById(R.id.percentage));
    }

    @Override
    protected void onSetUpView()
    {
        if (message.getMsgType() == MsgTypeEnum.video)
        {
            video = (VideoAttachment) message.getAttachment();

            String thumbPath = video.getThumbPath();
            String path = video.getPath();
            String thumbPathForSave = video.getThumbPathForSave();
            String pathForSave = video.getPathForSave();

            if (message.getDirect() == MsgDirectionEnum.In)
            {
                // Received videos have a separate thumbnail file; sent videos use the video file
                // itself, and a frame is extracted from it.
                thumbSource = thumbPathForSave;
            } else
                thumbSource = pathForSave;

            if (path != null)
            {
                locaPath = path;
            } else
            {
                locaPath = thumbPath;
            }

            if (thumbSource != null)
            {// 有略缩图
                showVideoThumbView(thumbSource, imageView, null, message);
            }

            if (video.getDuration() > 0)
            {
                // Whole minutes are shown before the seconds field. For example, 9500 ms shows 09"
                // and 75000 ms shows 1'15".
                long seconds = video.getDuration() / 1000;
                String time = (seconds >= 60 ? (seconds / 60) + "'" : "") + (seconds % 60 < 10 ? "0" : "") + (seconds % 60) + "\"";
                timeLengthView.setText(time);
            }

            if (message.getDirect() == MsgDirectionEnum.In)
            {
                // Incoming video not yet downloaded shows a placeholder, unless a cached thumbnail was
                // shown above, and listens for status changes. A thumbnail task started above may
                // still replace the placeholder.
                if (message.getAttachStatus() == AttachStatusEnum.transferring || message.getAttachStatus() == AttachStatusEnum.def)
                {
                    if (thumbSource == null || ImageCacheUtils.getInstance().get(locaPath) == null)
                        imageView.setImageResource(R.drawable.default_image);
                    setMsgCalback();
                }
            } else
            {
                // Sent videos get progress and status handling from the BaseChatRowFile parent
                // instead of the download listener.
                handleSendMessage();
            }
        }
    }

    @Override
    protected void onBubbleClick()
    {
        VideoAttachment video = (VideoAttachment) message.getAttachment();
        Intent intent = new Intent(context, PlayVideoActivity.class);
        String pathForSave = video.getPathForSave();
        String thumbPathForSave = video.getThumbPathForSave();
        String path = video.getPath();
        String thumbPath = video.getThumbPath();
        if (path != null)
        {
            intent.putExtra("path", path);
        } else
            intent.putExtra("path", pathForSave);
        intent.putExtra("message", message);
        intent.putExtra("type", 2);

        if (message != null && message.getDirect() == MsgDirectionEnum.In && !message.isRemoteRead())
        {
            if (message.getSessionType() == SessionTypeEnum.P2P)
            {
                // 内置回执
                try
                {
                    // A receipt failure is only logged, so playback still starts.
                    NIMClient.getService(MsgService.class).sendMessageReceipt(message.getSessionId(), message);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        activity.startActivity(intent);
    }

    private void showVideoThumbView(final String localThumb, final ImageView iv, final String extra, final IMMessage message)
    {
        // The cache is checked by locaPath on every bind, so a row rebound after scrolling avoids
        // decoding again.
        Bitmap bitmap = ImageCacheUtils.getInstance().get(locaPath);
        if (bitmap != null)
        {
            iv.setImageBitmap(bitmap);
        } else
        {
            new AsyncTask<Void, Void, Bitmap>()
            {

                @Override
                protected Bitmap doInBackground(Void... params)
                {
                    // Received thumbnails are read straight from the file; a null file path yields
                    // no bitmap, which leads to the download check in onPostExecute.
                    if (message.getDirect() == MsgDirectionEnum.In)
                    {
                        if (localThumb != null)
                            return BitmapFactory.decodeFile(localThumb);
                        else
                            return null;
                    } else
                    {
                        return BitmapUtils.getVideoThumbnail(localThumb);
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap)
                {
                    super.onPostExecute(bitmap);
                    if (bitmap != null)
                    {
                        iv.setImageBitmap(bitmap);
                        // Puts the bitmap in the cache only when the key is absent, so one video
                        // keeps one cached bitmap.
                        if (!ImageCacheUtils.getInstance().getKey().contains(locaPath))
                            ImageCacheUtils.getInstance().put(locaPath, bitmap);
                    } else
                    {
                        // With no bitmap and a failed attachment, the attachment is requested
                        // again only when the network is connected.
                        if (message.getAttachStatus() == AttachStatusEnum.fail)
                        {
                            if (CommonUtils.isNetWorkConnected(activity))
                                NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                        }
                    }
                }

            }.execute();
        }
    }
}
