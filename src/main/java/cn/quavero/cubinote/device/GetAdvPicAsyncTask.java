/*
 * Fetches the advertisement list from the web service in the background and walks it in order,
 * stopping at the first entry without a URL. For each image entry (file type 0) it downloads the
 * picture and writes it into a "quavero_imag" folder under the external cache unless a file of
 * that name already exists. It returns the JSON of the first image whose file is present, or null,
 * and onPostExecute passes that value to the listener on the UI thread.
 */
package cn.quavero.cubinote.device;

import android.os.AsyncTask;

import cn.quavero.cubinote.GlobalInfo;
import cn.quavero.cubinote.data.Advertisement;
import cn.quavero.cubinote.data.WebserviceReturnData;
import cn.quavero.cubinote.gugucircle.PictureUtils;
import cn.quavero.cubinote.webservice.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GetAdvPicAsyncTask extends AsyncTask<Void, Void, String>{
	private OnTaskReturnListener taskReturnListener;
	

	
	@Override
	protected String doInBackground(Void... params) {
		ArrayList<Advertisement> advertisements = null;
		
				String getAdvPic = new WebService().getAdvPic();
				
				// An unparsable response ends the task with a null result.
				WebserviceReturnData.DecryptionData adv = WebserviceReturnData.DecryptionData.jsonStrToObject(getAdvPic, WebserviceReturnData.DecryptionData.class);
				if(adv==null)return null;
				else{
				advertisements = adv.advertisements;
				}
				for(int i=0; i<advertisements.size();i++){
					
					Advertisement advertisement = advertisements.get(i);
					// An empty URL ends the whole scan, so entries after it are never considered.
					if(advertisement.getUrl() == null||"".equals(advertisement.getUrl())){
						break;
					}
				
				if(advertisement.getFileType() == 0){//0是图片
					byte[] bb = null;
					File file = null;
					try {
						// The image is downloaded even when its cached file already exists.
						bb = PictureUtils.readImage(advertisement.getUrl());
						// The cache file name is the URL's last 22 characters; a shorter URL
						// throws, the catch below swallows it, file stays null, and the entry is
						// skipped.
						String sfileName = advertisement.getUrl().subSequence(advertisement.getUrl().length()-22,advertisement.getUrl().length()).toString();
						
						File pictureDir = new File(GlobalInfo.mContext.getExternalCacheDir(),"quavero_imag");
						if(!pictureDir.exists()){
							pictureDir.mkdirs();
						}
						file = new File(pictureDir, sfileName);
						if(!file.exists())
						{
							// An empty or broken write leaves no file behind to be taken as cached.
							boolean written = false;
							try {
								try (FileOutputStream fos = new FileOutputStream(file)) {
									fos.write(bb);
								}
								written = bb.length > 0;
							} finally {
								if (!written) {
									file.delete();
								}
							}
						}
					
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Returns on the first image with a file on disk, including one cached by an
					// earlier run, so later entries are not downloaded.
					if(file!=null&&file.exists())
						return advertisement.toJson();
				}
			}
		
		return null;

		
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		if (taskReturnListener != null) {
			taskReturnListener.returnResult(result);
			}
		super.onPostExecute(result);
	}
	
	public void setOnTaskReturnListener(OnTaskReturnListener taskReturnListener) {
		this.taskReturnListener = taskReturnListener;
	}

	public interface OnTaskReturnListener{
		public void returnResult(String result);
	}
}
