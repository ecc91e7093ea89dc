package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class SmsPayment {


	/**
	 * 简单随机数产生器.
	 */
	private final static Random random = new Random();

	/**
	 * 生成一个随机数 在[0,length)内
	 * 
	 * @param length int
	 * @return int
	 */
	private static int randomIndex(final int length) {
		int id = random.nextInt();
		if (id < 0) {
			id = id * -1;
		}
		return id % length;
	}

	/**
	 * 生成支付信息.
	 * 支付信息包括收费的扣费号码、扣费内容、扣费价格以及免费的扣费号码和扣费内容
	 * 
	 * @param cpId          String    提供商的ID
	 * @param gameId        String    游戏ID
	 * @param gameChannelId String    游戏的渠道号
	 * @param paymentId     String    支付的ID
	 * @param price         int            支付的金额
	 * @return PaymentInfo 支付信息
	 */
	public static PaymentInfo buildPayment(final String cpId, final String gameId, final String gameChannelId, final String paymentId, final int price) throws IllegalArgumentException {
		validateArgs(cpId, gameId, gameChannelId, paymentId, price);

		final PaymentInfo paymentInfo = new PaymentInfo();

		final String paymentIdArg = paymentId == null ? "000" : paymentId;
		final String gameChannelArg = gameChannelId == null ? "00" : gameChannelId;

		final String[] chargeCodes = selectCode(cpId, gameId, gameChannelArg, paymentIdArg, price);
		paymentInfo.chargeNumber = chargeCodes[0];
		paymentInfo.chargeContent = chargeCodes[1];
		paymentInfo.price = Integer.parseInt(chargeCodes[2]);
		paymentInfo.reminder = chargeCodes[3];
		paymentInfo.messageCount = price / paymentInfo.price;
		if ("1".equals(chargeCodes[4])) {
			final String[] freeCodes = buildFreeMessage(cpId, gameId, gameChannelArg, paymentIdArg, price);
			paymentInfo.freeNumber = freeCodes[0];
			paymentInfo.freeContent = freeCodes[1];
		} else if ("2".equals(chargeCodes[4])) {
			paymentInfo.freeNumber = chargeCodes[5];
			paymentInfo.freeContent = paymentInfo.chargeContent;
			paymentInfo.freeOnly = true;
		}
		return paymentInfo;
	}

	/**
	 * 读取配置文件
	 *
	 * @return String
	 * @throws IOException
	 */
	private static String readConfigFile() throws IOException {
		final StringBuffer buf = new StringBuffer();
		InputStream is = null;

		try {
			is = AssetStream.openAsset(new Object().getClass(), "/dcn.bin");
			final byte[] temp = new byte[512];
			for (int index = is.read(temp); index > 0; index = is.read(temp)) {
				buf.append(new String(temp, 0, index, "UTF-8"));
			}
		}
		catch (final Exception t) {
			throw rethrow(t);
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
		return buf.toString().replace('\r', ' ');
	}

	/**
	 * 进行配置文件的解密
	 * <br>
	 * 思想就是对数字进行位移，大写字母位移.
	 * 位移后：0-9=>7-9|0-6；A-Z=>X-Z|A-W
	 *
	 * @param input String
	 * @return String
	 */
	private static String unscramble(final String input) {
		// 去掉最后位
		final byte[] bytes = input.substring(0, input.length() - 1).getBytes();
		final byte[] temp = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] >= '0' && bytes[i] <= '9') {
				temp[i] = (byte) (bytes[i] + (bytes[i] <= '2' ? '\u0007' : '\uFFFD'));
			} else if (bytes[i] >= 'A' && bytes[i] <= 'Z') {
				temp[i] = (byte) (bytes[i] + (bytes[i] <= 'C' ? '\u0017' : '\uFFFD'));
			} else {
				temp[i] = bytes[i];
			}
		}
		return new String(temp);
	}

	/**
	 * 查找指定的KEY的配置信息
	 *
	 * @param content
	 * @param key
	 * @return String
	 */
	private static String findConfigValue(final String content, final String key) {
		String value = null;
		int startIndex = 0;
		int endIndex = content.indexOf("\n");
		while (endIndex > 0) {
			String line = content.substring(startIndex, endIndex).trim();
			if (line.startsWith(key)) {
				value = line.substring(line.indexOf(':') + 1);
				break;
			} else {
				startIndex = endIndex + 1;
				endIndex = content.indexOf("\n", startIndex);
				if (endIndex == -1 && startIndex < content.length()) {
					endIndex = content.length();
				}
			}
		}
		return value;
	}

	/**
	 * 构建短短信内容.
	 * 使用62进制构建5位的代码
	 *
	 * @param cpId String
	 * @param gameId String
	 * @param gameChannelId String
	 * @return String
	 */
	private static String encodeBase62(final String cpId, final String gameId, final String gameChannelId) {
		final String idStr = cpId + gameId + gameChannelId;
		int idNum = Integer.parseInt(idStr);

		// 最大数字有10位，仅支持916132831=zzzzz这个id以下的，否则废
		final int Max = 916132831;
		if (idNum > Max) {
			throw new IllegalArgumentException("cpId:" + cpId + "gameId:" + gameId + "channelId:" + gameChannelId + ", too large! unsupports!@_@");
		}

		int mod;
		final byte[] vTemp = new byte[200];
		int i = 0;
		while (true) {
			mod = (idNum % 62);
			// A-Z
			if (mod >= 10 && mod < 36) {
				vTemp[i++] = (byte) (mod - 10 + 65/* A */);
			} else if (mod >= 36 && mod < 62) { // a-z
				vTemp[i++] = (byte) (mod - 36 + 97 /** a */
				);
			} else { // 0-9
				vTemp[i++] = (byte) (mod + 0 + 48 /** 0 */
				);
			}

			if (idNum < 62) {
				break;
			}
			idNum = (idNum - mod) / 62;
		}
		final byte[] bytes = filterPositive(vTemp);
		// 生成的不足五位，补0以固定长度
		final String encrypted = new String(bytes);
		final int diff = 5 - encrypted.length();
		if (diff != 0) {
			final StringBuffer sb = new StringBuffer();
			int j = 0;
			while (j < diff) {
				sb.append('0');
				j++;
			}
			sb.append(encrypted);
			return sb.toString();
		} else {
			return encrypted;
		}
	}

	/**
	 * 检查参数是否有效
	 *
	 * @param cpId
	 * @param gameId
	 * @param gameChannelId
	 * @param paymentId
	 * @param price
	 */
	private static void validateArgs(final String cpId, final String gameId, final String gameChannelId,
			final String paymentId, final int price)
			throws IllegalArgumentException {
		if (cpId == null || gameId == null
				|| cpId.length() != 3
				|| gameId.length() != 3
				|| !isInteger(cpId)
				|| !isInteger(gameId)) {
			throw new IllegalArgumentException("ID trò chơi, nhà cung cấp không hợp lệ!");
		}
		if (gameChannelId != null
				&& (gameChannelId.length() != 2 || !isInteger(gameChannelId))) {
			throw new IllegalArgumentException("ID hoạt động không hợp lệ!");
		}
		if (paymentId != null && (paymentId.length() != 3 || !isInteger(paymentId))) {
			throw new IllegalArgumentException("ID cấu hình không hợp lệ!");
		}
		if (price <= 0 || price > 30) {// 支持最大支付限额
			throw new IllegalArgumentException("Số tiền thanh toán không hợp lệ!");
		}
		if (price % 2 != 0) {// 只支持2的倍数
			throw new IllegalArgumentException("Số tiền thanh toán không hợp lệ!");
		}
	}

	/**
	 * 对数组进行单个元素的优先级排序
	 * 优先级越高越优先，优先级用'|'来分割
	 *
	 * @param array
	 */
	private static void sortByPriority(final String[] array) {
		final int sz = array.length;
		for (int i = 0; i < sz; i++) {
			for (int j = i + 1; j < sz; j++) {
				// 按优先级从小到大排列
				final String vj = array[j];
				int nj = -1;
				final int indexj = vj.indexOf("|");
				if (indexj > 0) {
					nj = Integer.parseInt(vj.substring(indexj + 1));
				}

				final String vi = array[i];
				int ni = -1;
				final int indexi = vi.indexOf("|");
				if (indexi > 0) {
					ni = Integer.parseInt(vi.substring(indexi + 1));
				}

				if (nj < ni) {
					// 以下2条语句仅仅在交换vi,vj的值
					array[j] = vi;
					array[i] = vj;
				}
			}
		}
	}

	/**
	 * 字符串是否能转成整数
	 *
	 * @param value String
	 * @return boolean
	 */
	private static boolean isInteger(final String value) {
		boolean isInteger;
		try {
			Integer.parseInt(value);
			isInteger = true;
		}
		catch (final Exception ignored) {
			isInteger = false;
		}
		return isInteger;
	}

	/**
	 * 只保留大于0的数字，且顺序颠倒
	 *
	 * @param temp byte[]
	 * @return byte[]
	 */
	private static byte[] filterPositive(final byte[] temp) {
		int len = 0;
		final byte[] bytes = new byte[temp.length];
		for (int i = 0; i < temp.length; ++i) {
			if (temp[i] > 0) {
				len++;
			}
			bytes[bytes.length - i - 1] = temp[i];
		}

		final byte[] result = new byte[len];
		for (int i = 0; i < len; ++i) {
			result[i] = bytes[bytes.length - len + i];
		}
		return result;
	}

	/**
	 * 按分隔符把字符串分解成一个数组
	 *
	 * @param content   String 需要分解的字符串
	 * @param separator String 分隔符
	 * @return String[] 分解后的数组
	 */
	private static String[] split(final String content, final String separator) {
		// 分割字符串，保持原来的顺序
		final Vector v = new Vector();
		int lastPos = 0;
		final int oldLen = separator.length();

		while (content.indexOf(separator, lastPos) >= lastPos) {
			final int position = content.indexOf(separator, lastPos);
			if (position == lastPos) {
				v.addElement("");
			} else {
				final String value = content.substring(lastPos, position);
				v.addElement(value);
			}
			lastPos = position + oldLen;
		}

		if (lastPos < content.length()) {
			final String value = content.substring(lastPos);
			v.addElement(value);
		} else {
			v.addElement("");
		}

		final String[] arr = new String[v.size()];
		v.copyInto(arr);
		return arr;
	}

	/**
	 * 挑选支付代码
	 *
	 * @param cpId     String
	 * @param gameId   String
	 * @param channel  String
	 * @param paymentId     String
	 * @param price    int
	 * @return String[] {发送的短信号码, 发送的短信内容, 收费的金额, 提醒内容, 是否需要免费短信}
	 */
	private static String[] selectCode(final String cpId, final String gameId, final String channel, final String paymentId, final int price) {
		try {
			final String config = readConfigFile();
			final String smsCode = findConfigValue(config, "DJSMSCode3");
			Vector codes = null;
			boolean canHandle = false;
			// 选中代码的金额
			int maxPrice = 0;
			if (smsCode != null && smsCode.length() != 0) { // 按优先级排序
				final String[] smsCodes = split(unscramble(smsCode), ";");
				sortByPriority(smsCodes);
				codes = new Vector();
				for (int i = smsCodes.length - 1; i >= 0; --i) {
					final int bottomIndex = smsCodes[i].indexOf("|");
					if (bottomIndex > 0) {
						final String smsCodeContent = smsCodes[i].substring(0, bottomIndex);
						final int itemPrice = Integer.parseInt(smsCodes[i].substring(bottomIndex + 1));
						if (itemPrice > 0 && price >= itemPrice
								&& price % itemPrice == 0 && (maxPrice == 0 || maxPrice > 0 && maxPrice == itemPrice)) {
							codes.addElement(smsCodeContent);
							maxPrice = itemPrice;
							canHandle = true;
						}
					}
				}
			}
			if (!canHandle || maxPrice <= 2) {// 表明不支持多条模式
				final String smsCodeContent1 = findConfigValue(config, "DJSMSCode1");
				final String smsCodeContent2 = findConfigValue(config, "DJSMSCode2");
				// 如果短代码支持多条的就优先多条，按1:1的概率使用
				if (canHandle && maxPrice == 2
						&& (smsCodeContent2 == null || smsCodeContent2.length() == 0
						|| System.currentTimeMillis() % 10 < 5)) {
					return buildSmsPlan3(config,
							(String) codes.elementAt(randomIndex(codes.size())),
							String.valueOf(maxPrice),
							cpId, gameId, channel, paymentId);
				} else if (smsCodeContent2 != null && smsCodeContent2.length() > 0 // 按8:2的概率使用
						&& (smsCodeContent1 == null || smsCodeContent1.length() == 0
						|| System.currentTimeMillis() % 10 < 8)) {
					return buildSmsPlan2(config, smsCodeContent2,
							cpId, gameId, channel, paymentId);
				} else if (smsCodeContent1 != null && smsCodeContent1.length() > 0) {
					return buildSmsPlan1(config, smsCodeContent1,
							cpId, gameId, channel, paymentId);
				} else { // 无匹配
					throw new IllegalArgumentException("Phải cung cấp ít nhất một mã phí!");
				}
			} else { // 按短代码支持的来
				return buildSmsPlan3(config,
						(String) codes.elementAt(randomIndex(codes.size())),
						String.valueOf(maxPrice),
						cpId, gameId, channel, paymentId);
			}
		}
		catch (final IOException ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Không tìm thấy mã phí!");
		}
	}

	/**
	 * 根据config信息解析成一个短信的发送方案，收费金额为1
	 *
	 * @param config    String
	 * @param smsCode   String
	 * @param cpId      String
	 * @param gameId    String
	 * @param channel   String
	 * @param paymentId String
	 * @return String[] {发送的短信号码, 发送的短信内容, 收费的金额, 提醒内容, 是否需要免费短信}
	 */
	private static String[] buildSmsPlan1(final String config, final String smsCode,
										  final String cpId, final String gameId, final String channel,
										  final String paymentId) {
		String smsCodeContent = unscramble(smsCode);
		String smsDest = unscramble(findConfigValue(config, "DJSMSDest1"));
		String descContent = findConfigValue(config, "DJSMSDesc1");
		String shortCodes = findConfigValue(config, "DJSMSShortCode1");
		boolean isShortCode = "1".equals(shortCodes);
		// 配置中包含多条信息
		if (smsCodeContent.indexOf(';') > 0) {
			String[] codes = split(smsCodeContent, ";");
			// 选择可用的
			final String[] destins = split(smsDest, ";");
			final String[] descs = split(descContent, ";");
			final int currentIndex = (int) (System.currentTimeMillis() % codes.length);
			if (shortCodes != null && shortCodes.length() > 0) {
				final String[] shortCodePos = split(shortCodes, ";");
				isShortCode = "1".equals(shortCodePos[currentIndex]);
			}
			smsCodeContent = codes[currentIndex];
			smsDest = destins[currentIndex];
			descContent = descs[currentIndex];
		}
		final boolean isFreeCode = smsDest.toUpperCase().startsWith("X");
		final int position = smsCodeContent.indexOf('|');
		smsCodeContent = isFreeCode ? smsCodeContent.substring(0, position)
				: isShortCode ? smsCodeContent.substring(0, position) + encodeBase62(
				cpId, gameId, smsCodeContent.substring(position + 1))
				: smsCodeContent.substring(0, position) + cpId
				+ gameId + channel + paymentId
				+ smsCodeContent.substring(position + 1);

		return new String[]{
				isFreeCode ? smsDest.substring(1) : smsDest,
				smsCodeContent,
				"1", // 单条信息
				descContent,
				isFreeCode ? "1" : "0"};
	}

	/**
	 * 根据config信息解析成一个多条短信的发送方案
	 *
	 * @param config    String
	 * @param smsCode   String
	 * @param price     String
	 * @param cpId      String
	 * @param gameId    String
	 * @param channel   String
	 * @param paymentId String
	 * @return String[] { 发送的短信号码, 发送的短信内容, 收费的金额, 提醒内容, 是否需要免费短信, 免费短信号码 }
	 */
	private static String[] buildSmsPlan3(final String config, final String smsCode,
										  final String price, final String cpId,
										  final String gameId, final String channel,
										  final String paymentId) {
		final String smsDest = unscramble(findConfigValue(config, "DJSMSDest3"));
		final String descContent = findConfigValue(config, "DJSMSDesc3");
		// 替换金额
		int position = descContent.indexOf("#MONEY#");
		final String desc = position == -1 ? descContent : new StringBuffer()
				.append(descContent.substring(0, position))
				.append(price).append(
						descContent.substring(position + "#MONEY#".length()))
				.toString();
		final boolean isShortCode = "1".equals(findConfigValue(config, "DJSMSShortCode3"));
		final String channelCode = unscramble(findConfigValue(config, "DJSMSChan3"));
		final String resultCode = isShortCode ? smsCode +
				encodeBase62(cpId, gameId, channelCode) : smsCode + cpId
				+ gameId + channel + paymentId + channelCode;
		return new String[]{
				smsDest,
				resultCode,
				price,
				desc,
				"2",
				unscramble(findConfigValue(config, "DJSMSFree3"))};
	}

	private static String[] buildFreeMessage(final String cpId, final String gameId, final String channel, final String paymentId, final int price) {
		try {
			final String config = readConfigFile();
			String smsCode1 = unscramble(findConfigValue(config, "DJFreeCode"));
			String smsDest1 = unscramble(findConfigValue(config, "DJFreeDest"));
			if (smsCode1.indexOf(';') > 0) {
				String[] codes = split(smsCode1, ";");
				// 选择可用的
				final String[] destins = split(smsDest1, ";");
				final int currentIndex = (int) (System.currentTimeMillis() % codes.length);
				smsCode1 = codes[currentIndex];
				smsDest1 = destins[currentIndex];
			}
			final int position = smsCode1.indexOf('|');
			final String resultCode = smsCode1.substring(0, position)
					+ cpId + gameId + channel + paymentId + smsCode1.substring(position + 1)
					+ '-' + price;
			return new String[] { smsDest1, resultCode };
		}
		catch (final Exception ex) {
			ex.printStackTrace();
			throw new IllegalArgumentException("Không tìm Thấy mã miễn phí!");
		}
	}

	/**
	 * 根据config信息解析成一个短信的发送方案，收费金额为2
	 *
	 * @param config    String
	 * @param smsCode   String
	 * @param cpId      String
	 * @param gameId    String
	 * @param channel   String
	 * @param paymentId String
	 * @return String[] { 发送的短信号码, 发送的短信内容, 收费的金额, 提醒内容, 是否需要免费短信 }
	 */
	private static String[] buildSmsPlan2(final String config, final String smsCode,
										  final String cpId, final String gameId, final String channel,
										  final String paymentId) {
		String smsCodeContent = unscramble(smsCode);
		String smsDest = unscramble(findConfigValue(config, "DJSMSDest2"));
		String descContent = findConfigValue(config, "DJSMSDesc2");
		String shortCodes = findConfigValue(config, "DJSMSShortCode2");
		boolean isShortCode = "1".equals(shortCodes);
		// 配置中包含多条信息
		if (smsCodeContent.indexOf(';') > 0) {
			// 选择可用的
			String[] codes = split(smsCodeContent, ";");
			final String[] destins = split(smsDest, ";");
			final String[] descs = split(descContent, ";");

			final int currentIndex = (int) (System.currentTimeMillis() % codes.length);
			if (shortCodes != null && shortCodes.length() > 0) {
				final String[] shortCodePos = split(shortCodes, ";");
				isShortCode = "1".equals(shortCodePos[currentIndex]);
			}
			smsCodeContent = codes[currentIndex];
			smsDest = destins[currentIndex];
			descContent = descs[currentIndex];
		}

		final int position = smsCodeContent.indexOf('|');
		final boolean isFreeCode = smsDest.toUpperCase().startsWith("X");
		smsCodeContent = isFreeCode ? smsCodeContent.substring(0, position)
				: isShortCode ? smsCodeContent.substring(0, position)
				+ encodeBase62(cpId, gameId, smsCodeContent.substring(position + 1))
				: smsCodeContent.substring(0, position) + cpId
				+ gameId + channel + paymentId + smsCodeContent.substring(position + 1);
		return new String[]{
				isFreeCode ? smsDest.substring(1) : smsDest,
				smsCodeContent,
				"2", descContent,
				isFreeCode ? "1" : "0"};
	}

	/**
	 * 应该抛出异常<br/>
	 *
	 * 目前是使用本方法来进行“破格”的声明，这样在调用处就不用再声明throws。<br/>
	 *
	 * @param <T> the type of the Throwable
	 * @param t   ;
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}
}
