/*
 * Installs a plugin that ships in the app's assets, only if RePlugin does not already have it.
 * When it is missing, a background thread copies the asset into the app's files directory and
 * installs from that copy. installState is 1 from the start of that work until the thread ends,
 * whether or not the copy and install succeeded.
 */
package cn.pelderix.meetoftuhao.module.agoracall.c;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.qihoo360.replugin.RePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 语音插件安装：插件随应用打包在 assets 中，未安装时先拷到应用的文件目录再安装
 */
public class PluginInstaller {
    private static PluginInstaller instance;

    // 0 无安装任务，1 正在安装
    public volatile int installState = 0;

    /**
     * Synchronized, so concurrent first calls all get the same single instance.
     */
    public static synchronized PluginInstaller getInstance() {
        if (instance == null) {
            instance = new PluginInstaller();
        }
        return instance;
    }

    /**
     * @param name 插件名
     * @param path 插件文件在 assets 中的路径
     */
    public void installIfMissing(String name, final String path) {
        if (RePlugin.isPluginInstalled(name)) {
            return;
        }
        // Set before the thread starts, so a caller that reads the state right after this method
        // returns already sees 1.
        installState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(MyApplication.getInstance2().getFilesDir(), path);
                try {
                    copyAsset(path, file);
                    RePlugin.install(file.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                installState = 0;
            }
        }).start();
    }

    private static void copyAsset(String path, File file) throws IOException {
        InputStream in = MyApplication.getInstance2().getAssets().open(path);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Stops at end of stream, when read returns -1. Writing only n bytes keeps a short
            // final chunk from writing stale bytes left in the buffer.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
