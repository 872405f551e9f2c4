// Stand-in for the RongCloud IM SDK (not served by any registry): a tab of the emoticon board.
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
