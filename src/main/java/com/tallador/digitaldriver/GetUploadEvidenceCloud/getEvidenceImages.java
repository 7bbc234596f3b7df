/*
 * Downloads a trip's evidence video from the public storage bucket into a local trip directory and
 * reports the result by local broadcast. doInBackground builds the object URL from string
 * resources, the stored phone value and the task arguments, then passes it to downloadFile. The
 * shared success flag carries the outcome to onPostExecute, which runs afterwards and sends
 * "downloadEvidence-event" with message "true" or "false". The task reads resources through its
 * Context, so it must be built with the one-argument constructor.
 */
package com.tallador.digitaldriver.GetUploadEvidenceCloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallador.digitaldriver.R;
import com.tallador.digitaldriver.Singleton.Singleton;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class getEvidenceImages extends AsyncTask<String,Integer,String> {
    /**
     * Written in doInBackground and read in onPostExecute; it starts true and is set false on a
     * missing object or any exception.
     */
    Boolean success = true;
    Context context;
    public getEvidenceImages(){

    }
    public getEvidenceImages(Context con){
        this.context = con;
    }
    @Override
    protected String doInBackground(String... strings) {
        try {
            // Arguments are positional: trip id, local directory path, evidence id; fewer than
            // three throws into the catch below.
            String tripId = strings[0];
            String tripDirectory = strings[1];
            String evidenceId = strings[2];

            String base_url_bucket = this.context.getString(R.string.aws_drivesafe_bucket_public);
            String AWS_EVIDENCE_FOLDER = this.context.getString(R.string.aws_evidence_folder);
            String AWS_ENDPOINT = this.context.getString(R.string.aws_upload_endpoint);

            String phone = (String) Singleton.instance().fetchValueString("phone");
            // Drops the first character of the stored phone value, the same prefix the upload side
            // strips when building the key; e.g. "+123" becomes "123".
            phone = phone.substring(1);
            String url = "https://"+base_url_bucket+"."+AWS_ENDPOINT+"/"+AWS_EVIDENCE_FOLDER+"/"+phone+"/"+tripId+"/"+evidenceId+"/1.mp4";

            File file = new File(tripDirectory, "1.mp4");
            Boolean saved = downloadFile(url, file);
            if(saved){
                // saved
                success = true;
            }else{
                // url not found
                Toast.makeText(this.context, "Evidence not found", Toast.LENGTH_SHORT).show();
                success = false;
            }

        }catch (Exception e){
            Log.e("exception:",String.valueOf(e.getMessage()));
            success=false;
        }
        return null;
    }

    private static boolean downloadFile(String fileUrl, File directory){
        try {

            URL url = new URL(fileUrl);
            URLConnection urlConnection = url.openConnection();

            // The buffer is sized from this connection's reported length, while the bytes come
            // from a second stream opened on the same URL.
            int contentLen = urlConnection.getContentLength();

            DataInputStream stream = new DataInputStream(url.openStream());
            byte[] buffer = new byte[contentLen];
            // readFully blocks until the buffer is full and throws if the stream ends early, which
            // makes the method return false.
            stream.readFully(buffer);
            stream.close();

            DataOutputStream  fos = new DataOutputStream(new FileOutputStream(directory));
            fos.write(buffer);
            fos.flush();
            fos.close();
            return true;
        }catch (IOException e){
            return false;
        }

    }
    @Override
    protected void onPostExecute(String s) {
        if(!success){
            Intent intent = new Intent("downloadEvidence-event");
            intent.putExtra("message", "false");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }else{
            Intent intent = new Intent("downloadEvidence-event");
            intent.putExtra("message", "true");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        super.onPostExecute(s);
    }
}
