/*
 * Loads the SDK's modules from jar files shipped in assets and routes each command to the
 * dispatcher of the module that handles it. creator drives the work. Through check, it copies
 * entry.xml and the jars to private storage when the extracted entry.xml is missing, empty or
 * outdated, then parses the command-to-module and module-to-entry-class maps. Each jar gets a
 * DexClassLoader chained to the previous one, and each module's dispatcher is created from its
 * entry class and registered once all commands are mapped. On failure the extracted files are
 * wiped and creator is retried through reCreate, bounded by MAX_RETRY_COUNT.
 */
package cn.uc.paysdk.dex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.setting.SdkPreference;
import cn.uc.paysdk.utils.SDKLog;
import cn.uc.paysdk.utils.SDKSecurityUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class DexLoader {
	
	private static final String CLASS_NAME="DexLoader";
	private static final String UCPAYSDK="UCPaySDK";
	private static final String jarFoldername = "jars";
	private static final String optimizeFolderName = "odex";
	private static final String ENTRY_XML = "entry.xml";
	/**
	 * reCreate runs creator again only while retryCount is below this, so a failed load gets one
	 * extra attempt. retryCount returns to 0 only when a new instance is built.
	 */
	private static final int MAX_RETRY_COUNT = 1;
	/** DexLoader单例对象*/
	private static DexLoader _loader = null;
	/** 应用上下文信息*/
	private Context ctx = null;
	/**命令和模块的映射关系*/
	private HashMap<Commands, String> cmd2JarMap=null;
	/** 模块和分发类路径的映射关系*/
	private LinkedHashMap<String,JarEntryParser.DispatcherPath> jar2DispatcherMap=null;
	/**模块命名和分发类实例的映射*/
	private HashMap<String, IDispatcher> jar2Dispatcher=null;
	/** 命令和分发类实例的映射关系*/
	private HashMap<Commands,IDispatcher> dexClassMap=null;
	/** jar包路径*/
	private String baseUrl;
	/** 优化路径*/
	private String optimizeFolderPath;
	/** XML解析路径*/
	private String xmlPath;
	/** jar包assets路径**/
	private String jarAssetPath;
	/**dexloader创建重试次数*/
	private int retryCount=0;
	/**释放jar包所需最小内存空间*/
	private int minSpace = 2; // 单位MB
	/**dexloader加载 成功 ?*/
	private boolean loadSuccess = false;
	/** assert manager*/
	private AssetManager assetManager = null;
	/**
	 * Set by clearRexData after files are wiped and handed to ODexValidate in creator.
	 */
	private boolean needRebuild = false ;
	
	/**
	 * 构造方法
	 */
	private DexLoader(){
		super();
		retryCount = 0;
		// init runs again at the start of creator, so a null CommonVars.context at construction
		// can still be recovered later.
		init();
	}
	
	
	/** 资源重置,jar包释放-> xml解析*/
	private boolean check() throws IOException, XmlPullParserException{
		// xmlPath is built from baseUrl, so setJarPath must have run first, as creator does.
		setXmlPath();
		// A reset wipes the directories, then re-extracts and parses entry.xml before copying
		// jars. releaseJar needs the module list and minSpace that xmlParser fills.
		if( needResetUI() ){
			clearRexData(false);
			
			if( !releaseXml() ) {
				return false;
			}
			if(!xmlParser()) {
				return false;
			}
			if(!releaseJar()) {
				return false;
			}
		} else {
			// The existing extracted files are reused and only parsed.
			if( !xmlParser() ) {
				return false;
			}
		}
		return true;
	}
		
	/**
	 * 清理jar包目录和优化目录中的文件
	 */
	private void clearRexData(boolean del) {
		// Only regular files are deleted and missing directories are created. The odex folder sits
		// inside the jar folder, so skipping directories in the first loop leaves it for the
		// second loop to empty.
		SDKLog.d("clearRexData","资源需要重置");
		SdkPreference.setRexProj("");
		setJarPath();
		setXmlPath();
		File f = new File(baseUrl);
		if(f!=null){
			if(!f.exists()){
				f.mkdirs();
			}else{
				File files[] = f.listFiles();
				if(files != null){
					for(File file : files){
						if(!file.isFile()){
							continue;
						}
						file.delete();
					}
				}
			}
		}
		
		File f1 = new File(optimizeFolderPath);
		if(f1 != null){
			if(!f1.exists()){
				f1.mkdirs();
			} else {
				File files[] = f1.listFiles();
				if(files != null){
					for(File file : files){
						if(!file.isFile()){
							continue;
						}
						file.delete();
					}
				}
			}
		}
		
		needRebuild = true;
	}

	/**
	 * Clears the dispatcher maps and drops the singleton, so the next getInstance builds a loader
	 * with retryCount 0. Extracted files stay on disk.
	 */
	public synchronized static void destroy(){
		if(_loader != null){
			_loader.reset();
		}
		_loader = null;
	}

	/**
	 * 获取Dexloader单例对象 
	 * @return DexLoader 单例
	 */
	public synchronized static DexLoader getInstance(){
		if(_loader == null ) {
			_loader = new DexLoader();
		}
		return _loader;
	}
	
	private  boolean isAppDataDirLeftSpaceEnough( int minAvaliableSpace ) {
		// The comparison is strict: with exactly minAvaliableSpace MB free, the check fails.
		if(getDataDirLeftSpace() > minAvaliableSpace) {
			return true;
		} else {
			return false;
		}
	}
	
	/** 是否需要资源重置*/
	private boolean needResetUI(){
		boolean needRest = false;
		File file = new File(xmlPath);
		if(!file.exists() || file.length() == 0){
			needRest = true;
		}
		
		if (needRest) {
			if(TextUtils.isEmpty(SdkPreference.getRexProj())){
				SDKLog.d("needResetUI", "没有进行过资源释放");
			}else{
				SDKLog.e("needResetUI", "已释放的资源文件中缺少entry.xml文件");
			}
		} else {
			try {
				JarEntryParser entryParser = new JarEntryParser();
				entryParser.parser(xmlPath);
				String xmlVer = entryParser.getVE();
				SDKLog.d("needResetUI", "xml_ver:" + xmlVer + " dexloader_ver:" + CommonVars.SDK_SHELL_VERSION + " ");

				// A lower entry.xml version than SDK_SHELL_VERSION forces re-extraction. If
				// parsing throws instead, the error is recorded and needRest stays false, so the
				// existing files are kept.
				if( VersionUtil.versionCompare(xmlVer, CommonVars.SDK_SHELL_VERSION) < 0 ) {
					needRest = true;
				} else {
					needRest = false;
				}
			} catch (XmlPullParserException e) {
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				SDKLog.e("needResetUI", "entry.xml文件XML解析错误!");
			} catch(Throwable e) {
				Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
				SDKLog.e("needResetUI", "entry.xml文件XML读取错误!");
			}
		}
		return needRest;
	}
	
	/**
	 * 重置DexLoader, 删除本地已释放的资源, 并重新创建DexLoader
	 * @return DexLoader创建结果
	 */
	private Map<Commands, IDispatcher> reCreate(){
		// reset and clearRexData run before the retry check, so even after retries are exhausted,
		// the maps are cleared, extracted files are deleted and null is returned.
		reset();
		clearRexData(false);
		
		 Map<Commands, IDispatcher> ret = null;
		if(retryCount < MAX_RETRY_COUNT){
			retryCount ++;
			ret = creator();
		}else{
			SDKLog.e("reCreate",5025,String.format("达到最大动态加载重试次数：%s,异常停止", MAX_RETRY_COUNT ));
		}
		return ret;
	}

	/**
	 * 将Jar包资源列表中的所有jar包释放到本地
	 * @return 是否释放成功
	 */
	private boolean releaseJar(){
		SDKLog.d("releaseJar", "==releaseJar==");
		// minSpace is the value xmlParser read from entry.xml, or 2 MB if it has not run.
		if(!isAppDataDirLeftSpaceEnough( minSpace )) {
			Logger.markError("init", "init.module_no_space", CommonVars.GAME_ID);
			SDKLog.w("releaseJar", String.format("内存不足%dm，释放jar失败", minSpace));
			return false;
		}
		
		// Each module's jar is copied from assets under UCPaySDK/jars/ to the same name under
		// baseUrl. The first missing asset or write error returns false, and jars copied earlier
		// remain.
		for(String key : jar2DispatcherMap.keySet()){
			String jarResourcePath = jar2DispatcherMap.get(key).entryjar;
			byte[] buf = new byte[1024];
            int count;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = assetManager.open(jarAssetPath+jarResourcePath);
				File toGameJar = new File(baseUrl+File.separator+jarResourcePath);
				toGameJar.createNewFile();
	            out = new FileOutputStream(toGameJar);
	            while((count = in.read(buf))>0) {
	                out.write(buf, 0, count);
	            }
	            in.close();
	            out.close();
			} catch (IOException e) {
				Logger.markError("init", "init.module_file_no_exist", CommonVars.GAME_ID);
				SDKLog.e("releaseJar", "找不到对应的Jar包,释放失败");
				return false;
			} catch(RuntimeException e) {
				Logger.markError("init", "init.module_release_failed", CommonVars.GAME_ID);
				e.printStackTrace();
				return false;
			} finally {
				StreamUtil.close(in);
				StreamUtil.close(out);
			}
		}
		return true;
	}
	
	/**
	 * 从assets中释放entry.xml配置文件到本地
	 * @return  文件是否释放成功
	 */
	private boolean releaseXml(){
		SDKLog.d("releaseXml","==releaseXML==");
		// The 1 MB threshold is fixed because releaseXml runs before xmlParser has read minSpace.
		if(!isAppDataDirLeftSpaceEnough( 1 )) {
			Logger.markError("init", "init.module_no_space", CommonVars.GAME_ID);
			SDKLog.w("releaseXml", "内存不足，释放xml配置文件失败!");
			return false;
		}
		
		byte[] buf=new byte[1024];
        int count;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = assetManager.open(jarAssetPath+ENTRY_XML);
            File toEntryXML = new File(xmlPath);
            toEntryXML.createNewFile();
            out = new FileOutputStream(toEntryXML);
            while((count = in.read(buf))>0) {
                out.write(buf, 0, count);
            }
            in.close();
            out.close();
			// Streams are closed here and again by StreamUtil in finally.
			return true;
		} catch (IOException e) {
			Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
			SDKLog.e("releaseXml", "读取entry.xml配置文件失败!");
		} catch(RuntimeException e) {
			Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
			e.printStackTrace();
		} finally {
			StreamUtil.close(in);
			StreamUtil.close(out);
		}
		return false;
	}
	
	/** 重置DexLoader对象*/
	private void reset(){
		// Only the success flag and dispatcher maps are dropped. Parsed XML maps, paths and files
		// stay, and getDispatcher returns null until creator succeeds again.
		loadSuccess = false;
		if(jar2Dispatcher != null ){
			jar2Dispatcher.clear();
			jar2Dispatcher = null;
		}
		
		if(dexClassMap != null ){
			dexClassMap.clear();
			dexClassMap = null;
		}
		
		SDKLog.d(CLASS_NAME, "重置Dexloader(重置内部变量而不重新release jar包)!" );
	}

	private void setJarPath() {
		
		// Both branches give filesDir/UCPaySDK/jars. Only the log message depends on the stored
		// project value.
		if(TextUtils.isEmpty(SdkPreference.getRexProj())){
			baseUrl = ctx.getFilesDir().getAbsolutePath() +
					File.separator+UCPAYSDK+File.separator+jarFoldername;
			SDKLog.d("setJarPath", "使用目录jar->"+baseUrl);
		}else{
			baseUrl = ctx.getFilesDir().getAbsolutePath() +
					File.separator+UCPAYSDK+File.separator+jarFoldername;
			SDKLog.d("setJarPath", "使用资源目录jar->"+baseUrl);
		}
		
	}

	private void setXmlPath() {
		this.xmlPath = 
				baseUrl + File.separator+ENTRY_XML;
		
	}
	/**
	 * 解析jar包和dispatcher映射信息
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private boolean xmlParser() throws IOException, XmlPullParserException{
		JarEntryParser entryParser = new JarEntryParser();
		entryParser.parser(xmlPath);
		
		// These replace the command and module maps and minSpace. The module map is a
		// LinkedHashMap, so creator visits modules in the parser's insertion order, which fixes
		// the class-loader chain.
		cmd2JarMap=entryParser.getMapping();
		jar2DispatcherMap=entryParser.getModuleMap();
		minSpace = entryParser.getMinRequireSpace();
		return true;
	}
	
	/**
	 * 把所需要的命令与分发类进行映射，达到路由的功能
	 */
	@SuppressLint("NewApi")
	public Map<Commands, IDispatcher> creator(){
		SDKLog.d("creator","==creator==");
		// Once a load has succeeded, the cached map is returned without touching disk.
		if(loadSuccess && dexClassMap != null){
			SDKLog.d("creator","jar包已经加载成功");
			return dexClassMap;
		}
		if(!init()){
			SDKLog.w(CLASS_NAME, "DexLoader初始化失败");
			return null;
		}
		SDKLog.d(CLASS_NAME, "DexLoader初始化成功");
		// Old dispatchers are dropped before a fresh dexClassMap is built.
		reset();
		
		dexClassMap = new HashMap<Commands, IDispatcher>();
		
		setJarPath();
		try {
			if(!check()){
				return null;
			}
			// 生成顺序:解析jar包-> 校验jar包 -> 分发类实例化 -> 实例化对应module的dispatcher接口-> cmd2class
			jar2Dispatcher = new HashMap<String, IDispatcher>();
			ClassLoader parentCl = null; // 假定按顺序加载module,以获取上一个loader
			for(String key : jar2DispatcherMap.keySet()){
				String entryClass = jar2DispatcherMap.get(key).entryClass; // 入口类的名称
				String entryjar = jar2DispatcherMap.get(key).entryjar; // 入口模块名称
				String dexName = entryjar.replace(".jar", ".dex");
				SDKLog.d("creator", "entryClass:" + entryClass + " entryjar:" + entryjar + " coreName:" + key + " ");
				
				// Each loader uses the previous module's loader as parent, so a module can resolve
				// classes from the modules before it. The first module uses the app's loader.
				ClassLoader cl = makeClassLoader(baseUrl + File.separator + entryjar, optimizeFolderPath, null, 
						parentCl==null?ctx.getClassLoader():parentCl);
				parentCl = cl;
				Class<?> c = cl.loadClass(entryClass);
                String path = optimizeFolderPath + File.separator + dexName;
                File odex = new File(path);
                // A missing or empty odex file has length 0 and skips validation. Otherwise
                // ODexValidate must pass, or the load is wiped and retried through reCreate.
                if(odex.length() <= 0 
                		|| SDKSecurityUtil.ODexValidate(optimizeFolderPath + File.separator + dexName, key, needRebuild)){ // 验证 ODex 是否有效
                	// getInstance is invoked as a static method. If its result is not an
                	// IDispatcher, the ClassCastException reaches the Throwable catch and leads to
                	// reCreate.
                	IDispatcher dispatcher =(IDispatcher)c.getMethod("getInstance").invoke(null);
                	jar2Dispatcher.put(key, dispatcher);
                }else{
                	Logger.markError("init", "init.module_md5_error", CommonVars.GAME_ID);
                	SDKLog.e("creator", "validate odex maybe modify or load occur error!");
                	return reCreate();
                }
			}
			
			// 分发类确保合法后,填充命令分发器
			for(Commands cmd : cmd2JarMap.keySet()){
				String jarName=cmd2JarMap.get(cmd);
				// A command naming a module without a dispatcher fails the whole load through
				// ClassNotFoundException, which ends in reCreate.
				if(!jar2Dispatcher.containsKey(jarName)) {
					throw new ClassNotFoundException();
				}
				IDispatcher disp =jar2Dispatcher.get(jarName);
				if(disp!= null){
					dexClassMap.put(cmd, disp);
				}
			}
			
			
			// Modules register only after dexClassMap is complete, so each receives the full
			// command-to-dispatcher map.
			for(String key : this.jar2Dispatcher.keySet()){
				jar2Dispatcher.get(key).register(this.ctx, CommonVars.SDK_SHELL_VERSION, SdkListener.getSdkListener(), dexClassMap); // 启动模块 api
			}
			
			loadSuccess = true;
			return dexClassMap;
		} catch (ClassNotFoundException e) {
			Logger.markError("init", "init.module_not_find_entry", CommonVars.GAME_ID);
			SDKLog.e("creator",5021, "找不到对应jar包入口类");
		}catch (IllegalAccessException e) {
			Logger.markError("init", "init.module_instance_failure", CommonVars.GAME_ID);
			SDKLog.e("creator",5022, "创建jar入口类实例失败");
		}catch (IOException e) {
			Logger.markError("init", "init.module_file_no_exist", CommonVars.GAME_ID);
			SDKLog.e("creator",5022, e.getMessage());
		}catch (XmlPullParserException e) {
			Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
			SDKLog.e("creator",5022, e.getMessage());
		} catch (InvocationTargetException e) {
			SDKLog.e("creator",5023, "入口类实例化错误,配置文件错误?");
		}catch (NoSuchMethodException e) {
			Logger.markError("init", "init.module_not_find_entry", CommonVars.GAME_ID);
			SDKLog.e("creator",5024, "找不到入口实例方法 getInstance()");
		}catch(Throwable e) {
			e.printStackTrace();
		}
		// Every caught failure ends here, so a second failure in the retried creator finds
		// retryCount at the limit and returns null.
		loadSuccess = false;
		return reCreate();
	}
	
	/**
	 * 获取应用内存剩余大小(MB)
	 * @return 可用空间(MB)
	 */
	public double getDataDirLeftSpace(){
        String fsLocation = CommonVars.context.getFilesDir().getPath();//内存文件路径
        StatFs statFs = new StatFs(fsLocation);

        //区块大小block size
        long blocksize=statFs.getBlockSize();
        
        //可用区块数
        long available=statFs.getAvailableBlocks();
        // Free bytes are divided by 1048576 to give MB. For example, 1000 blocks of 4096 bytes
        // gives about 3.9 MB.
        double size = (available*blocksize)/1048576.0;//MB单位
        
        return size;
    }
	

	/**
	 * 获取对应命令号的分发类实例
	 * @param cmd 命令号
	 * @return 命令分发的指定实例
	 */
	public IDispatcher getDispatcher(Commands cmd){
		// Commands resolve only after a successful load. Otherwise the result is null.
		if(loadSuccess && dexClassMap != null && dexClassMap.containsKey(cmd) ){
			return dexClassMap.get(cmd);
		}
		
		return null;
	}
	
	/**
	 * 获取对应模块分发类实例
	 * @param coreName 模块名称
	 * @return 模块分发类实例
	 */
	public IDispatcher getDispatcher(String coreName){
		// Membership is checked against the parsed module map, but the instance comes from
		// jar2Dispatcher.
		if( ! (loadSuccess && jar2DispatcherMap != null && jar2DispatcherMap.containsKey(coreName)) ){
			return null;
		}
		return jar2Dispatcher.get(coreName);
	}
	
	/**
	 * 初始化 DexLoader
	 * @return 初始化成功或者失败
	 */
	public boolean init(){
		// Without CommonVars.context nothing is set and false is returned, which makes creator
		// return null.
		if(CommonVars.context != null){
			ctx = CommonVars.context.getApplicationContext();
			
			this.assetManager = ctx.getAssets();
			// The odex folder is created here, and DexClassLoader writes optimized dex files into
			// it.
			optimizeFolderPath = ctx.getFilesDir() + File.separator +UCPAYSDK+File.separator+jarFoldername+ File.separator+optimizeFolderName;
			File f = new File(optimizeFolderPath);
			if(!f.exists()){
				f.mkdirs();
			}
			jarAssetPath=UCPAYSDK+File.separator+jarFoldername+File.separator;
            SDKLog.d(CLASS_NAME,"init");
			return true;
		}
		SDKLog.d(CLASS_NAME,"noinit");
		return false;
	}

	/**
	 * 创建ClassLoader
	 */
	public ClassLoader makeClassLoader(String dexPath,
                                       String optimizedDirectory, String libraryPath, ClassLoader parent) {
		// creator passes null for libraryPath, so module loaders get no native library directory
		// of their own.
		return new DexClassLoader(dexPath, optimizedDirectory, libraryPath, parent);
	}


}
