/*
 * Keeps the balance popup thresholds in a local file. A pushed payload is decoded once to check
 * that it parses, and only then are its raw bytes written under the app files directory.
 * loadConfig decodes that file again on every call, and falls back to a minimum balance of 200 and
 * an interval of 3 days when the file cannot be read or decoded.
 */
package alice;

import java.io.File;
import java.util.ArrayList;

import meri.pluginsdk.PluginContext;
import meri.service.conch.ConchService;

import tcs.StructCodec;
import tcs.FileUtil;
import tcs.StringListStruct;

/**
 * 用于存储弹出框配置
 */
public class BalancePopupConfigStore {

	public static class PopupConfig {
		public int minBalance;
		public int showIntervalDays;
	}

	/**
	 * The instance is created eagerly, so getInstance needs no lock and never returns null.
	 */
	private static BalancePopupConfigStore sInstance = new BalancePopupConfigStore();

	public static BalancePopupConfigStore getInstance() {
		return sInstance;
	}

	public PopupConfig loadConfig() {
		byte[] buffer;
		try {
			buffer = FileUtil.readBytes(getConfigPath("balance_popup_config"));
			return parseConfig(buffer);
		} catch (Throwable t) {
			// Any failure lands here: a missing file, a list with fewer than two entries, or
			// non-numeric text.
			PopupConfig config = new PopupConfig();
			config.minBalance = 200;
			config.showIntervalDays = 3;
			return config;
		}
	}

	private String getConfigPath(String configName) {
		File policyDir = PluginContext.getApplicationContext().getFilesDir();
		File loaderFile = new File(policyDir, configName);
		return loaderFile.getAbsolutePath();
	}


	private PopupConfig parseConfig(byte[] buffer) throws Exception {
		PopupConfig config = new PopupConfig();
		StringListStruct jceConfig = (StringListStruct) StructCodec.decode(buffer, new StringListStruct(), false);
		ArrayList<String> rawParam = jceConfig.values;
		// The decoded string list is read by position, with index 0 as the minimum balance and
		// index 1 as the interval in days. For example, ["500", "7"] gives 500 and 7.
		config.minBalance = Integer.parseInt(rawParam.get(0));
		config.showIntervalDays = Integer.parseInt(rawParam.get(1));
		return config;
	}

	//处理配置推送，解析成功后保存到本地
	public void onConfigPush(ConchService conchService,
			ConchService.ConchPushInfo conchPushInfo) {
		try {
			byte[] buffer = conchPushInfo.conch.payload;
			// If parsing throws, the write is skipped and the catch branch reports the other
			// result code, so a bad push never replaces a file that already decodes.
			parseConfig(buffer); // 解析一次以校验数据合法性
			FileUtil.writeBytes(buffer,getConfigPath("balance_popup_config"));
			conchService.reportResult(conchPushInfo, 3, 1);
		} catch(Throwable t) {
			conchService.reportResult(conchPushInfo, 3, 3);
		}
	}
}
