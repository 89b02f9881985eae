package res;

import com.garrebex.ocndenwa.R;

/**
 * XML resources. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class XmlRes {
    public static int analytics_tracker = R.xml.analytics_tracker;
}
