package com.lorlania.paotui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lorlania.paotui.R;
import com.lorlania.paotui.activity.QidianActivity;
import com.lorlania.paotui.base.MyBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks a picture source (slides up from the bottom): taking a photo returns "cameraFile" (the
 * photo's path), picking from the album returns "dataList" (an ArrayList holding one local file
 * path). Cancelling or failing closes without a result.
 */
public class ActivitySelectPhoto extends MyBaseActivity implements View.OnClickListener {

	private static final int CODE_CAMERA = 1;
	private static final int CODE_ALBUM = 2;
	private File cameraFile;

	@Override
	public int getLayout() {
		return R.layout.activity_select_photo;
	}

	@Override
	public void initUI() {
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void regUIEvent() {
		viewId(R.id.btn_camera).setOnClickListener(this);
		viewId(R.id.btn_album).setOnClickListener(this);
		viewId(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_camera:
			// The photo goes to the files directory and reaches the camera through FileProvider.
			cameraFile = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			Uri uri = QidianActivity.getUriForFile(this, "com.lorlania.paotui.fileprovider", cameraFile);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(camera, CODE_CAMERA);
			break;
		case R.id.btn_album:
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CODE_ALBUM);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_CAMERA && cameraFile != null) {
				setResult(RESULT_OK, new Intent().putExtra("cameraFile", cameraFile.getPath()));
			} else if (requestCode == CODE_ALBUM && data != null && data.getData() != null) {
				// The album returns a content address; it is copied to a local file, which the
				// caller reads by path.
				String path = copyToFile(data.getData());
				if (path != null) {
					ArrayList<String> dataList = new ArrayList<String>();
					dataList.add(path);
					setResult(RESULT_OK, new Intent().putExtra("dataList", dataList));
				}
			}
		}
		finish();
	}

	private String copyToFile(Uri uri) {
		File file = new File(getFilesDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (IOException e) {
			toastShort("读取图片失败");
			return null;
		}
	}
}
