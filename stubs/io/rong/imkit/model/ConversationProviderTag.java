// Stand-in for the RongCloud IM SDK (not served by any registry): names the conversation type a conversation provider shows.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConversationProviderTag {
	String conversationType();

	int portraitPosition() default 1;
}
