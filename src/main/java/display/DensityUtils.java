package display;

import util.DensityUtil;

/**
 * Same as util.DensityUtil.
 */
public class DensityUtils extends DensityUtil {
}
