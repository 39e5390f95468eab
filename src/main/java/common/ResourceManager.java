/*
 * Loads one module's string table from a classpath properties file chosen by the default locale's
 * country, and keeps it as a single shared instance. load replaces that instance only when the
 * module name or language differs from the cached one, while getInstance returns whatever load
 * last built, or null before any load. The is* methods and getString read from the instance built
 * that way.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ResourceManager {
	public enum Lang { Korean, Japanese, Chinese, English };
	private static ResourceManager sInstance = null;

	private String currentModule;
	private Lang currentLang;
	private Map<String, String> stringResource = new HashMap<String, String>();

	private ResourceManager(String moduleName, Lang lang) {
		this.currentModule = moduleName; 
		this.currentLang = lang;

		// load
		String filename;
		String fileLang;
		switch (lang) {
		case Korean:		fileLang = "ko"; break;
		case Japanese:		fileLang = "ja"; break;
		case Chinese:		fileLang = "zh"; break;
		default:			fileLang = "en"; break;
		}
		// For example, module "main" with Korean gives "resource_main_ko.properties". The file is
		// read as UTF-8, not the ISO-8859-1 that Properties assumes by default.
		filename = String.format("resource_%s_%s.properties", moduleName, fileLang);
		InputStream is = ResourceManager.class.getClassLoader().getResourceAsStream(filename);
		InputStreamReader reader;
		try {
			Properties prop = new Properties();
			reader = new InputStreamReader(is, "UTF-8"); 
			prop.load(reader);
			reader.close();

			stringResource.clear();
			for (Map.Entry<Object, Object> entry : prop.entrySet()) {
				stringResource.put(entry.getKey().toString(), entry.getValue().toString());
			}
			System.out.println("String resource loaded: " + lang);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The language is chosen from the country, not the language code. So "ko_US" gives English,
	 * and both CN and TW give Chinese.
	 */
	public static ResourceManager load(String moduleName) {
		String country = Locale.getDefault().getCountry();
		Lang lang = Lang.English;
		if ("KR".equals(country)) {
			lang = Lang.Korean;
		} else if ("JP".equals(country)) {
			lang = Lang.Japanese;
		} else if ("CN".equals(country) || "TW".equals(country)) {
			lang = Lang.Chinese;
		} else {
			lang = Lang.English;
		}

		if (sInstance == null ||
				!sInstance.currentModule.equals(moduleName) ||
				sInstance.currentLang != lang) {
			sInstance = new ResourceManager(moduleName, lang);
		}
		return sInstance;
	}

	public static ResourceManager getInstance() {
		if (sInstance == null) {
			System.err.println("ResourceManager instance is null!");
		}
		return sInstance;
	}

	/** ENGLISH */
	public boolean isEnglish() { return currentLang == Lang.English; }
	/** 中文 */
	public boolean isChinese() { return currentLang == Lang.Chinese; }
	/** 한국어 */
	public boolean isKorean() { return currentLang == Lang.Korean; }
	/** 日本語 */
	public boolean isJapanese() { return currentLang == Lang.Japanese; }

	
	/**
	 * Returns null for a key the loaded file does not define.
	 */
	public String getString(String key) {
		return stringResource.get(key);
	}
}
