// Stand-in for the RongCloud IM SDK (not served by any registry): a short video message (no media is carried).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class SightMessage extends MessageContent {
}
