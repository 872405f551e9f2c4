/*
 * Message content that carries a list of three quick-reply option strings, built once per instance
 * and returned as is by getOptions.
 */
package cn.pelderix.meetoftuhao.module.message.message;

import cn.pelderix.meetoftuhao.Strings;

import io.rong.imlib.model.MessageContent;

import java.util.Arrays;
import java.util.List;

/**
 * 对话里插入的快捷回复消息，带三个选项
 */
public class OptionsMessage extends MessageContent {

	private List<String> options = Arrays.asList(Strings.text(""), Strings.text(""), Strings.text(""));

	public List<String> getOptions() {
		return options;
	}
}
