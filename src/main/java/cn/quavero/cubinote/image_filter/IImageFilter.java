package cn.quavero.cubinote.image_filter;

public abstract interface IImageFilter {
    public final static double LIB_PI = Math.PI;
    public abstract cn.quavero.cubinote.image_filter.Image process(cn.quavero.cubinote.image_filter.Image paramLomo);
   
    static class Function {

		/**
		 * Clamps to 0..255, then rounds half up by adding 0.5 before truncating. For example,
		 * 254.6 gives 255, 12.4 gives 12 and -3 gives 0.
		 */
		public static int FClamp0255(double value) {
			return (int) (FClampDouble(value, 0, 255.0) + 0.5);
		}

		// 值 value 不能小于 minValue，也不能大于 maxValue，
		// 如果比 minValue 小，则返回 minValue；
		// 如果比 maxValue 大，则返回 maxValue；
		// 否则返回输入值不变；
		public static double FClampDouble(double value, double minValue,
				double maxValue) {
			if (value < maxValue) {
				if (value > minValue) // 不能小于最小值，小于 minValue 时返回 minValue
					return value;
				// value在 minValue与maxValue之间，大于 minValue，直接退出，返回 value值
				else
					// <=
					return minValue;
			} else
				// value 大于或等于 maxValue
				return maxValue;
		}

		/**
		 * Both bounds are inclusive. A value equal to minValue or maxValue returns that bound.
		 */
		public static int FClamp(int value, int minValue, int maxValue) {
			if (value < maxValue) {
				if (value > minValue)
					return value;
				else
					return minValue;
			} else {
				return maxValue;
			}
		}
	}
}
