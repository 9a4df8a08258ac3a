/*
 * Picks one of two bundled assets by API level and copies it into the app's files directory. It
 * then makes the copy executable with a shell chmod. Only if the copy succeeded does it start a
 * DataFileInitThread with the application and the context. runShellCommands writes each command to
 * the stdin of one sh process and waits for that process to end.
 */
package com.zaldavo.applockplus;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyApplication extends Application {
	
    /**
     * Set in startDaemon before installBinary runs; it is used both as the asset name and as the
     * file name under the files directory.
     */
    static String daemonName;
	
    // Runs the commands in a single sh process and returns its exit code.
    public static int runShellCommands(String... commands){
    	// Stays 255 when the shell cannot be started or the wait fails; it is set to -1 only for a
    	// NumberFormatException.
    	int exitCode = 255;
    	Process process = null;
    	DataOutputStream os = null;
    	try
        {
    		ProcessBuilder builder = new ProcessBuilder();
        	builder = builder.command("sh");
        	// Error output is merged into the same stream as standard output.
        	builder = builder.redirectErrorStream(true);
    		process = builder.start();
    		os = new DataOutputStream(process.getOutputStream());
            for (String tmpCmd : commands) {
                os.writeBytes(tmpCmd + "\n");
            }
            // The trailing exit makes sh end after the last command, so waitFor can return while
            // stdin is still open.
            os.writeBytes("exit\n");
            os.flush();
            exitCode = process.waitFor();         
        }
        catch (NumberFormatException nfe)
        {
        	exitCode = -1;
            nfe.printStackTrace();    	
        }
        catch (IOException ioe)
        {
        	ioe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(process != null){
            	// Runs on every path, including after a normal exit.
            	process.destroy();
            }
        }
    	return exitCode;
    }
    
    private void startDaemon(Context context){
    	// API 17 and later get the variant asset.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
           	daemonName = "daemon_JELLY_BEAN_MR1";
        }
        else{
           	daemonName = "daemon";
        }
        if(installBinary(context.getApplicationContext(),daemonName)){
        	new DataFileInitThread(this, context).start();
        }
    }
    
    // Copies the asset into the files directory and makes it executable by this app alone.
    private static boolean installBinary(Context context,String name){
		try {
			String binPath = context.getFilesDir().getAbsolutePath()+"/"+name;
			File f = new File(binPath);
			// Any earlier copy is removed first, so the new stream writes a fresh file.
			if(f.exists()){
				f.delete();
			}
			 InputStream stream = context.getAssets().open(name);
		     OutputStream output = new FileOutputStream(f);
			 byte data[] = new byte[1024];
			 int count;

			 // Copies in chunks of up to 1024 bytes; read returns -1 at the end of the stream,
			 // which ends the loop.
			 while ((count = stream.read(data)) > 0) {
			      output.write(data, 0, count);
			 }

			 output.flush();
			 output.close();
			 stream.close();
			 // The exit code of chmod is ignored; only an IOException from opening or copying
			 // makes this method return false.
			 runShellCommands("chmod 700 "+binPath);
		} catch (IOException e1) {
			return false;
		}
     	// False only when the copy threw, so startDaemon starts no init thread for a missing binary.
     	return true;
    }

    @Override
	public void onCreate() {
	     super.onCreate();
	     // Any exception from startDaemon is swallowed, so the application still finishes
	     // starting.
	     try {
	    	 startDaemon(this);
	     }
	     catch (Exception e){
	     }	
	}
	
}
