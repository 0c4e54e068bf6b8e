/*
 * Lets the user get a square head portrait, either from the image library with a crop request or
 * from the camera, and writes it as a JPEG to the fixed file tmp_head.jpg under imageSavePath.
 * popupSelectorWindow offers both choices, and each starts an activity for result on the static
 * activity. The host must pass that result to handleSelectedResult, which saves the image and then
 * gives the file path to the listener. The activity and capture URI are static, so all instances
 * share the last values set.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description: 头像选择辅助类（图库选取或拍照）
 */
public class HeadPortraitSelector{

	/**
	 * Order matters: position 0 opens the library and any other position the camera.
	 */
	private String[] title = { "从图库选取", "拍照" };
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;

	/**
	 * Codes passed to startActivityForResult; the host matches the first two to route results back
	 * here.
	 */
	public static final int IMAGE_REQUEST_CODE = 32;
	public static final int CAMERA_REQUEST_CODE = 33;
	public static final int RESIZE_REQUEST_CODE = 34;
	/**
	 * Set by capturePictureWithCamera before the camera starts and read again when its result
	 * arrives.
	 */
	private static Uri imgUri = null;
	/**
	 * Replaced by setImageSavePath; getImageUri creates the folder on demand.
	 */
	private static String imageSavePath = Environment.getExternalStorageDirectory()+"/com.fenmelia.cache";
	private static Uri imageLibUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Static, so each new instance replaces the activity used by all of them.
	 */
	protected static Activity activity= null;
	

	public HeadPortraitSelector(Activity activity) {
		HeadPortraitSelector.activity = activity;
	}
	
	private static boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts; any other state returns false.
        return state.equals(Environment.MEDIA_MOUNTED);  //判断sd卡是否存在  
    }  
	
	/**
	 * Every call returns the same tmp_head.jpg file, so each new pick overwrites the previous
	 * image.
	 */
	public static Uri getImageUri() {

        File destFolder = new File(imageSavePath);  
        if( !destFolder.exists() )    
        {   //判断存放图片的文件夹是否存在  
            destFolder.mkdirs(); // 如果不存在则创建改文件夹
        }  
        // 获取图片文件  
        return(Uri.fromFile(new File(imageSavePath , "tmp_head.jpg")));  
	}
	public static void setImageSavePath(String path) {
		imageSavePath = path;
	}

	public void selectPictureFromLibrarys() {
		if (isSdcardExisting()){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
			intent.setType("image/*"); //选择图片
			
			// 调用剪切功能
			intent.putExtra("crop", "true"); 
			// 设置宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1); 
			// 设置裁剪图片宽高
			intent.putExtra("outputX", HeadPortraitSelector.PICKED_ICON_PX); 
			intent.putExtra("outputY", HeadPortraitSelector.PICKED_ICON_PX);
			intent.putExtra("scale", true); 
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.putExtra("return-data", true); 	

			activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);

		}else {  
            Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();  
        }
	}
	
	public void capturePictureWithCamera() {
		// Stored before the storage check so the result handler can find the file the camera
		// writes.
		imgUri = getImageUri();
		if (isSdcardExisting()){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);//设置拍照的图片保存在imgUri里  
			activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
		}else {  
            Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();  
        }		
	}
	
	protected SelectorOperationListener listener = null;
	/**
	 * A non-OK result or an unknown code calls onCancled. A save failure only shows a toast and
	 * does not notify the listener.
	 */
	public void handleSelectedResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:			
			if (Activity.RESULT_OK == resultCode){
				imgUri = getImageUri(); // 缓存到sdcard目录
				
				try {
					
					// The cropped bitmap arrives in the data extra; any exception from here on, a
					// missing extra included, ends in the catch.
					Bitmap bitmap = data.getParcelableExtra("data");
		            // try-with-resources closes the file before the listener receives its path.
		            try (FileOutputStream outputStream = new FileOutputStream(imgUri.getPath())) {
		            	bitmap.compress(Bitmap.CompressFormat.JPEG,HeadPortraitSelector.PICKED_COMPRESS , outputStream);
		            }
		            
		            if (null != listener) {
		            	listener.onSelected(imgUri.getPath());
					}
		            
				}catch (Exception e) {
					Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_LONG).show();
				}
				
			}else if (null != listener) {
				listener.onCancled();
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (Activity.RESULT_OK == resultCode){
				
				// 计算inSampleSize,2nd decode
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Equal source and target densities stop the decoder from rescaling by density, so
				// only inSampleSize changes the size.
				options.inDensity = DisplayMetrics.DENSITY_HIGH;
				options.inTargetDensity = options.inDensity;
				// This first pass reads only the dimensions into outWidth and outHeight.
				options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(imgUri.getPath(), options);			        
		        int minSize = options.outWidth;
		        if( minSize > options.outHeight ) minSize = options.outHeight;
		        int dstSize = HeadPortraitSelector.CAMERA_ICON_PX; 
		        // Example: a 1200 x 1600 photo gives minSize 1200 and scale 4, decoding to 300 x
		        // 400, which the crop below cuts from (0, 50) to 300 x 300. A short side under 300
		        // px gives 0, clamped to 1.
		        int scale = minSize/dstSize;
		        if( scale < 1 ) scale = 1;
	 
		        // Decode bitmap with inSampleSize set
		        options.inJustDecodeBounds = false;
		        options.inSampleSize = scale;
		        Bitmap bitmap = BitmapFactory.decodeFile(imgUri.getPath(), options);  					
		            
		        // crop 
		        int w = bitmap.getWidth();
		        int h = bitmap.getHeight();
		        // Keeps a centred square of dstSize pixels.
		        bitmap =  Bitmap.createBitmap( bitmap,
		            (w - dstSize) / 2, (h - dstSize) / 2,
		            dstSize, dstSize ); 
				
		        // compress
	            try {
	              // Overwrites the camera's file with the cropped JPEG, so the path given to the
	              // listener names the final image.
	              FileOutputStream outputStream = new FileOutputStream( imgUri.getPath() );
	              bitmap.compress(Bitmap.CompressFormat.JPEG, HeadPortraitSelector.CAMERA_COMPRESS, outputStream);
	              outputStream.close();
	              
	              
	              if (null != listener) {
		            	listener.onSelected(imgUri.getPath());
					}
			          
	            } catch (IOException e) {
	              Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_LONG).show();
	            }
			}else if (null != listener) {
				listener.onCancled();
			}
			break;
		default:
			if (null != listener) {
            	listener.onCancled();
			}
			break;
		}
	}
	
	/**
	 * Side length in pixels and JPEG quality used for camera and library images.
	 */
	private static final int CAMERA_ICON_PX = 300;
	private static final int CAMERA_COMPRESS = 90;
	private static final int PICKED_ICON_PX = 300;
	private static final int PICKED_COMPRESS = 90;


	/**
	 * onSelected receives the saved file path; onCancled follows a non-OK result or an unknown
	 * request code.
	 */
	public interface SelectorOperationListener
	{

		//当确认选中一张图片时
		public void  onSelected(String path);
		public void  onCancled();
	}
	
	public void setSelectorOperationListener(final SelectorOperationListener  l) {
		this.listener = l;
	}
	
	
	/**
	 * Builds a new list and popup on every call. The popup is focusable and placed at x, y from
	 * the top-left of the window's decor view.
	 */
	public void popupSelectorWindow(int x, int y){
		layout = new LinearLayout(activity);
		listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, title));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses the popup before launching the chosen picker.
				popupWindow.dismiss();
				if (0 == position) {
					selectPictureFromLibrarys();
				} else {
					capturePictureWithCamera();
				}
			}
		});
		layout.addView(listView);
		popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, x, y);
	}
}
