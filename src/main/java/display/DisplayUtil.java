package display;

import util.DensityUtil;

/**
 * Same as util.DensityUtil.
 */
public class DisplayUtil extends DensityUtil {
}
