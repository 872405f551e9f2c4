package cn.pelderix.meetoftuhao.module.agoracall.c;

import com.qihoo360.replugin.RePlugin;

/**
 * 语音插件安装：插件未安装时从本地文件安装
 */
public class PluginInstaller {
    private static PluginInstaller instance;

    // 0 无安装任务，1 正在安装
    public volatile int installState = 0;

    public static synchronized PluginInstaller getInstance() {
        if (instance == null) {
            instance = new PluginInstaller();
        }
        return instance;
    }

    /**
     * @param name 插件名
     * @param path 插件文件的本地路径
     */
    public void installIfMissing(String name, final String path) {
        if (RePlugin.isPluginInstalled(name)) {
            return;
        }
        installState = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RePlugin.install(path);
                installState = 0;
            }
        }).start();
    }
}
