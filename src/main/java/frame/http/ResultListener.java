package frame.http;

public interface ResultListener extends ProgressListener, TaskOwner {
	// 用于监听 数据传输的开始 结束 进度
}
