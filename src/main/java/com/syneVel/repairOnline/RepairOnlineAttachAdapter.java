/*
 * Binds attachment rows that are either photos or recordings. A photo (type "1") is loaded with
 * BitmapUtils and opened full size on click. A recording (type "2") is shown with its size text
 * and played through one MediaPlayer shared by every row. If anything is playing, a click on a
 * recording stops it. Otherwise the file is played from the album folder, after being downloaded
 * there if absent. The file path is confined to the album folder before any disk access.
 */
package com.syneVel.repairOnline;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.AttachEntity;
import com.lc.R;
import com.landerex.PhotoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import utils.ListUtils;
import utils.PictureUtil;
import utils.StringUtils;
import utils.xutils.BitmapUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;

public class RepairOnlineAttachAdapter extends BaseAdapter {

	/**
	 * The activity serves as the Context for inflating and image loading, and is passed to
	 * PhotoUtil.showBigImage.
	 */
	RepairOnlineReplyActivity context;
	ArrayList<AttachEntity> list; // 附件列表（照片和录音）
	LayoutInflater inflater; // 加载XML文件，绑定界面
	private BitmapUtils bitmapUtils;
	/**
	 * A single player serves all rows; it is created once in the constructor and reset before each
	 * playback.
	 */
	private MediaPlayer mMediaPlayer;

	public RepairOnlineAttachAdapter(RepairOnlineReplyActivity context,
			ArrayList<AttachEntity> list) {
		this.context = context;
		this.list = list;

		bitmapUtils = new BitmapUtils(context);
		inflater = LayoutInflater.from(context);
		mMediaPlayer = new MediaPlayer();
	}

	public int getCount() {
		return ListUtils.getSize(list);
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.online_repair_img_audio_item, null);
			holder.audioImage = (ImageView) convertView.findViewById(R.id.online_repair_audio_play_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.online_repair_audio_play_time_text);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.online_repair_img_imageview);
			holder.frameLayout = (FrameLayout) convertView.findViewById(R.id.online_repair_img_audio_framelayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AttachEntity entity = (AttachEntity) getItem(position);
		String type = entity.getType();
		if (!StringUtils.isEmpty(type)) {
			if (type.equals("1")) { // 照片类型
				String url = entity.getUrl();
				bitmapUtils.display(holder.photoImage, url);
				holder.photoImage.setVisibility(View.VISIBLE);
				holder.audioImage.setVisibility(View.GONE);
				holder.timeText.setVisibility(View.GONE);

			} else if (type.equals("2")) { // 录音类型
				String size = entity.getSize();
				holder.photoImage.setVisibility(View.GONE);
				holder.timeText.setText(size);
				holder.audioImage.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
			}
		}

		// A fresh listener is set on every bind, so a recycled view acts on the entity now at this
		// position.
		holder.frameLayout.setOnClickListener(new AttachClickListener(position, entity));

		return convertView;
	}

	class AttachClickListener implements View.OnClickListener {

		int position;
		AttachEntity entity;

		public AttachClickListener(int position, AttachEntity entity) {
			this.position = position;
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			String type = entity.getType();
			String url = entity.getUrl();

			if (!StringUtils.isEmpty(type)) {
				if (type.equals("1")) { // 照片类型
					PhotoUtil.showBigImage(context, url, bitmapUtils);
				} else if (type.equals("2")) { // 录音类型
					// The check is on the shared player, not on this row: clicking another
					// recording while one plays stops it instead of starting the new one.
					if (mMediaPlayer.isPlaying()) {
						stopPlayRecorder(position);
					} else {
						downLoadAudioFile(position, entity);
					}
				}
			}
		}
	}

	class ViewHolder {
		ImageView photoImage;
		ImageView audioImage;
		TextView timeText;
		FrameLayout frameLayout;
	}

	/**
	 * 下载录音文件
	 * 
	 * @param entity
	 */
	private void downLoadAudioFile(int position, AttachEntity entity) {
		String url = entity.getUrl();
		String fileName = entity.getFile_name();

		final String albumFolder = PictureUtil.getAlbumName();
		// The file name comes from the entity. isInsideFolder then rejects names whose canonical
		// path lies outside the album folder, such as ones with ../ segments.
		final String path = albumFolder + fileName;
		final File file = new File(path);

		if (!isInsideFolder(albumFolder, file)) {
			return;
		}

		// An existing file is reused as a local copy, so a recording is fetched only while no file
		// exists at its path.
		if (file.exists()) {
			playRecorder(path);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(url, path, true, true,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File file = responseInfo.result;
							playRecorder(path);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed download removes whatever was written, so the exists check
							// will not later play a partial file.
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
					});
		}
	}

	/**
	 * 播放录音
	 * 
	 * @param recordPath
	 */

	private void playRecorder(String recordPath) {

		try {
			File file = new File(recordPath);
			FileInputStream fis = new FileInputStream(file);
			
			// reset returns the shared player to its idle state, which setDataSource requires
			// after an earlier playback.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(fis.getFD());
			mMediaPlayer.prepare();
			mMediaPlayer.start();

			// The descriptor may be closed once setDataSource and prepare have returned; the
			// player keeps what it needs.
			fis.close();
			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.stop();
				}
			});
		} catch (IllegalArgumentException e) {
			// Failures only print a stack trace, so the click then has no visible effect.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/albumX from matching base
			// /data/album by plain prefix.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so nothing is played or
			// downloaded.
			return false;
		}
	}

	private void stopPlayRecorder(int position) {
		// position is not used; this stops whatever the shared player is playing.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}
}
