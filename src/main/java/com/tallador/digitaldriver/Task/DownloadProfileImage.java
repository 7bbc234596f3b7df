/*
 * Downloads a profile image in the background and stores it in app-private storage. doInBackground
 * casts its first argument to GetprofileRes and passes it on. The image at its ProfileImageLink is
 * read fully into memory, then written under the files directory as profile/profile_image_ plus
 * the link's last path segment. Any exception from the network, the response fields or the file
 * write is logged and dropped, and the task returns nothing.
 */
package com.tallador.digitaldriver.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tallador.digitaldriver.Screens.Userprofile.modelClasses.GetprofileRes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownloadProfileImage extends AsyncTask<Object, Void, Void> {
    Context context;



    public DownloadProfileImage(Context context){
        this.context=context;
    }


    @Override
    protected Void doInBackground(Object... params) {
        GetprofileRes res = (GetprofileRes) params[0];
        downloadProfileToDir(res);
        return null;
    }

    private void downloadProfileToDir(GetprofileRes resx){
        try {
            URL url = new URL(resx.userprofile.ProfileImageLink);
            InputStream in = new BufferedInputStream(url.openStream());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n = 0;
            try {
                // Copies in 1024-byte chunks until read returns -1. The finally block closes the
                // network stream even when a read fails.
                while (-1!=(n=in.read(buf)))
                {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.close();
            byte[] imagecontent = out.toByteArray();

            File directory=new File(context.getFilesDir()+File.separator+"profile");
            if (!directory.exists()){
                // mkdir creates only the profile folder itself, inside the app's files directory.
                directory.mkdir();
            }
            // For example, a link ending in /a1.jpg is saved as profile_image_a1.jpg. A link with
            // no slash gives lastIndexOf -1, so the whole link becomes the name. An existing file
            // with the same name is overwritten.
            String fileName=resx.userprofile.ProfileImageLink.substring(resx.userprofile.ProfileImageLink.lastIndexOf("/")+1);
            FileOutputStream fos = new FileOutputStream(context.getFilesDir()+File.separator+"profile/profile_image_" +fileName);
            try {
                fos.write(imagecontent);
            } finally {
                fos.close();
            }
            Log.e("profile image","downloaded");
        }catch (Exception e){
            Log.e("download profile failed",String.valueOf(e.getMessage()));
        }
    }
}
