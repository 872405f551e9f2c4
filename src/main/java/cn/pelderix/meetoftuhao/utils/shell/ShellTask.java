/*
 * Holds one command run: the command text and the count and size that CommandRunner places before
 * it, plus the parsed output, a success flag that starts false, and an optional log buffer that
 * CommandRunner appends to.
 */
package cn.pelderix.meetoftuhao.utils.shell;

public class ShellTask {

	private String command;
	private int count;
	private int size;
	private String output;
	private boolean success;
	private StringBuffer log;
	
	public ShellTask(String command, int count, int size, StringBuffer log){
		this.command = command;
		this.count = count;
		this.size = size;
		this.log = log;
	}
	
	public void setOutput(String output){
		this.output = output;
	}

	public StringBuffer getLog() {
		return log;
	}

	public int getCount() {
		return count;
	}

	public String getCommand() {
		return command;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getSize() {
		return size;
	}
	
}
