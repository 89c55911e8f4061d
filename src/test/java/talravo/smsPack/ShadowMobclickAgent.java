/*
 * Robolectric substitutes this shadow for MobclickAgent only in tests configured with it; onEvent
 * records each id, then forwards the call to the real method.
 */
package talravo.smsPack;

import android.content.Context;
import com.umeng.analytics.MobclickAgent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Lets tests read the event ids handed to the analytics SDK, which then records them as usual. */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {

	/**
	 * Static, so ids accumulate across calls until a test clears the list.
	 */
	public static final List<String> events = new CopyOnWriteArrayList<>();

	@Implementation
	protected static void onEvent(Context context, String id) {
		// Added first, so the id stays recorded even if the real call throws.
		events.add(id);
		Shadow.directlyOn(MobclickAgent.class, "onEvent", ClassParameter.from(Context.class, context),
				ClassParameter.from(String.class, id));
	}
}
