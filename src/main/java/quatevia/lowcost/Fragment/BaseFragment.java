/*
 * Base fragment giving subclasses three helpers tied to the host activity: the app's version name
 * from the package manager, a per-install user id kept in shared preferences, and a media file
 * path inside a folder of the app's external cache. Each helper calls getActivity(), so it depends
 * on the fragment being attached.
 */
package quatevia.lowcost.Fragment;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import quatevia.lowcost.Util.RandomString;
import quatevia.lowcost.Util.SharedPrefsUtils;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //프로젝트의 버전정보를 return 함
    public String getVersionName(){
        String versionName = "";
        int versionCode =0;
        try {
            // Looks up this app's own package; if the lookup fails, the stack trace is printed and
            // the empty string set above is returned.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

        } catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        return versionName;
    }

    //유저를 식별해줄 수 있는 uidx(Random String Value) 반환
    public String getUidx(){

        //uidx SharedPreference 존재여부 확인
        String uidx = SharedPrefsUtils.getStringPreference(getActivity(),"uidx");

        //uidx가 없으면 새로 생성.
        if(uidx == null){
            // Generates a 10-character value only when none is stored, and saves it under "uidx",
            // so later calls return the same value until that preference is cleared.
            RandomString rs = new RandomString(10);
            uidx = rs.nextString();
            SharedPrefsUtils.setStringPreference(getActivity(),"uidx",uidx);
        }

        return uidx;
    }

    public File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(getActivity().getExternalCacheDir(), "low_price");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Returns null when the folder cannot be created, so callers have to check the result.
            if (! mediaStorageDir.mkdirs()){
                Log.d("TAG", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            // Every image request maps to the same temp2.jpg, so a new image file replaces the
            // previous one, while videos get a name stamped to the second, such as
            // VOD_yyyyMMdd_HHmmss.mp4.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "temp2.jpg");
        } else if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VOD_"+ timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }
}
