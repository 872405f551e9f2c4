package frame.http;

/**
 * 请求任务回调的对象：RequestTask 经由它通知开始、成功、出错、完成与进度（方法见 TransferListener）
 */
public interface ProgressListener extends TransferListener {
}
