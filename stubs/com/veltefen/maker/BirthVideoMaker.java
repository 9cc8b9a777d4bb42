// Stand-in for the native video encoder: runs Debian's ffmpeg with the ffmpeg-style arguments after argv[0].
package com.veltefen.maker;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BirthVideoMaker {

    public BirthVideoMaker() {
    }

    public static int makeBirthVid(String[] argv) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(argv).subList(1, argv.length));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.e("BirthVideoMaker", "ffmpeg exited with " + exitCode + ":\n" + output);
            }
            return exitCode;
        } catch (IOException | InterruptedException e) {
            Log.e("BirthVideoMaker", "ffmpeg did not run", e);
            return -1;
        }
    }
}
