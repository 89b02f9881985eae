/*
 * Exposes one array id; allowed_urls takes R.array.allowed_urls when the class is initialised.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Arrays. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class ArrayResources {
    public static int allowed_urls = R.array.allowed_urls;
}
