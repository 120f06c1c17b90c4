/*
 * Process-wide singleton that finds the SDK's plugin packages, builds one PluginInfo per package,
 * loads them through their own class loaders and then answers lookups for dispatchers by function,
 * package or class name. init drives the sequence: paths come from the context, PluginLoader
 * resolves the packages, DexStore checks or clears optimized dex files, loadPlugins creates a
 * PluginClassLoader per needed plugin under a shared FrameworkClassLoader, and dex records are
 * saved on success. The plugins map is the shared state; buildPluginInfos fills it, every lookup
 * and FrameworkClassLoader read it, a failed init sets it to null and destroy empties it.
 * SharedPreferences hold the last process id and an init failure counter.
 */
package cn.uc.gamesdk.sa.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.logs.ShellLog;
import cn.uc.gamesdk.sa.util.Checks;
import cn.uc.gamesdk.sa.util.DispatcherRegistry;
import cn.uc.gamesdk.sa.util.FileUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class DispatcherHolder implements PluginHolder {

   private static final String SDK_DIR = "ucgamesdk";

   private static final String MODULES_DIR = "modules";

   private static final String ROOT_PLUGIN_PACKAGE = "cn.uc.gamesdk.sa.plugin.root";

   private static final String LOG_PLUGIN_PACKAGE = "cn.uc.gamesdk.sa.plugin.log";

   public static final String INIT_PLUGIN_PACKAGE = "cn.uc.gamesdk.sa.plugin.init";

   private static final String PREF_NAME = "cn.uc.gamesdk.pref";

   public static final String INIT_FAILED_TIMES_KEY = "cn.uc.gamesdk.init.failed.times";

   public static final String LAST_PROCESS_ID_KEY = "cn.uc.gamesdk.last.process.id";

   private static final int MAX_INIT_FAILED_TIMES = 3;

   private static final String DOWNLOAD_MODULES_DIR = "modules_download";

   private static final String MODULES_ROOT_DIR = SDK_DIR + File.separator + MODULES_DIR;

   private static DispatcherHolder instance = null;

   private Context mContext;

   private String moduleRootDir;
   private String modulesOptimizeDir;
   private String downloadOptimizeDir;

   private PluginLoader pluginInstaller;

   /**
    * 已解析的插件包信息.
    */
   private Map<String, PackageInfo> loadedPackages;
   private PackagesListener listener;

   private Map<String, PluginInfo> plugins;

   /**
    * 插件框架基础类加载器.
    */
   FrameworkClassLoader pluginClassLoader;

   private boolean isNewProcess = false;

   /**
    * Creation is guarded by the class lock so concurrent first calls share one instance.
    */
   public static DispatcherHolder getInstance() {
      synchronized (DispatcherHolder.class) {
         if (instance == null)
            instance = new DispatcherHolder();
      }

      return instance;
   }

   @Override
   public Collection<PluginInfo> getPlugins() {
      return plugins == null ? null : plugins.values();
   }

   @Override
   public PluginInfo findPlugin(String packageName) {
      return plugins.get(packageName);
   }

   public void setListener(PackagesListener listener) {
      this.listener = listener;
   }

   /**
    * Returns true only when packages were resolved and loadPlugins succeeded; with no packages it
    * returns false without calling finishInit. Call it before the lookup methods, since they read
    * the plugins map it fills.
    */
   public boolean init(Context context) {
      mContext = context;

      initPaths();

      pluginInstaller = new PluginLoader(MODULES_ROOT_DIR, 
            moduleRootDir, getDownloadDir());
      boolean result = false;

      // A new process is one whose pid differs from the stored one; recording it here makes a
      // later init in the same process see false.
      isNewProcess = isNewProcess(mContext);
      if (isNewProcess) {
        recordProcessId();
      }

      // Both flags are passed to PluginLoader, whose PackageInfo values buildPluginInfos turns
      // into PluginInfo entries.
      loadedPackages = pluginInstaller.loadPackages(context, isNewProcess, isInitFailedTooMany());
      if (loadedPackages != null && !loadedPackages.isEmpty()) {

        if (listener != null) {
          // The listener must be set before init to receive the resolved packages.
          listener.onPackagesResolved(loadedPackages);
        }

        if (buildPluginInfos()) {
           DexStore dexStore = new DexStore(modulesOptimizeDir,
                 downloadOptimizeDir);

           // After a fresh extraction both optimize directories are emptied instead of checked, so
           // each dex is regenerated when its loader is created; otherwise mismatched dex files
           // are deleted before loading.
           if (pluginInstaller.getState() == PluginLoader.STATE_EXTRACTED) {
              dexStore.clearOptimizeDirs();
           } else {
              dexStore.verifyDexFiles(plugins);
           }

           result = loadPlugins();
           if (result) {
              // Records are written only after a successful load, when the optimized dex files
              // exist.
              dexStore.saveDexRecords(plugins);
           }
        }

        finishInit(result);
      }

      return result;
   }

   public void destroy() {
      List<IDispatcher> dispatchers = getDispatchers();
      if (dispatchers != null) {
         for (final IDispatcher dispatcher : dispatchers) {
            // Each dispatcher gets the unplug command before the map and the registry cache are
            // cleared, because getDispatchers needs the map.
            dispatcher.invoke("unplug", null, null, null);
         }
      }

      if (plugins != null) {
         plugins.clear();
      }
      DispatcherRegistry.clearCache();

      pluginInstaller = null;
   }

   @Override
   public IDispatcher getDispatcher(String command) {
      IDispatcher dispatcher = null;

      // The first plugin, in map order, that lists the command among its functions supplies the
      // dispatcher; null when none does or init failed.
      PluginInfo plugin = findPluginByFunction(command);
      if (plugin != null) {
         dispatcher = DispatcherRegistry.getDispatcher(plugin);
      }

      return dispatcher;
   }

   public IDispatcher getLogDispatcher() {
      IDispatcher dispatcher = null;

      if (plugins != null) {
         final PluginInfo plugin = plugins.get(LOG_PLUGIN_PACKAGE);
         if (plugin != null) {
            dispatcher = DispatcherRegistry.getDispatcher(plugin);
         }
      }

      return dispatcher;
   }

   public PluginInfo getPluginByPackage(String packageName) {
      PluginInfo plugin = null;

      if (plugins != null) {
         plugin = plugins.get(packageName);
      }

      return plugin;
   }

   public PluginInfo findPluginByClassName(String className) {
      PluginInfo plugin = null;

      if (plugins != null) {
         final Set<Map.Entry<String, PluginInfo>> entries = plugins
               .entrySet();
         for (Map.Entry<String, PluginInfo> entry : entries) {
            final String packageName = entry.getKey();
            // Matching is by package-name prefix; when prefixes overlap, the HashMap iteration
            // order decides which plugin is returned.
            if (className.startsWith(packageName)) {
               plugin = entry.getValue();
               break;
            }
         }
      }

      return plugin;
   }

   public List<IDispatcher> getDispatchers() {
      List<IDispatcher> results = null;

      if (plugins != null) {
         List<PluginInfo> pluginInfos = new ArrayList<PluginInfo>(
               plugins.values());
         // 排除工具集插件和根插件
         for (Iterator<PluginInfo> iter = pluginInfos.iterator(); iter.hasNext();) {
            final PluginInfo plugin = iter.next();
            final String pkgName = plugin.getPackageName();
            // Utility and root plugins are dropped by package suffix, so a package ending in .root
            // never receives unplug from destroy.
            if (pkgName.endsWith(".utils") || pkgName.endsWith(".root")) {
               iter.remove();
            }
         }
         results = DispatcherRegistry.getDispatchers(pluginInfos);
      }

      return results;
   }

   public boolean isReady() {
      return pluginInstaller.getState() == PluginLoader.STATE_MERGED_BY_OTHER;
   }

   private void initPaths() {
      // Unpacked packages live under the app data directory (the parent of files), optimized dex
      // under the cache directory, e.g. cache/modules and cache/modules_download.
      moduleRootDir = mContext.getFilesDir().getParent()
            + File.separator + MODULES_ROOT_DIR;

      modulesOptimizeDir = mContext.getCacheDir()
            + File.separator + MODULES_DIR;
      downloadOptimizeDir = mContext.getCacheDir()
            + File.separator + DOWNLOAD_MODULES_DIR;
   }

   public static boolean isNewProcess(Context context) {
      SharedPreferences pref = getPrefs(context);
      Checks.assertTrue(pref != null);

      // A stored 0, meaning nothing recorded yet, never equals a running process id, so the first
      // run counts as new.
      int lastPid = pref.getInt(LAST_PROCESS_ID_KEY, 0);
      boolean isNewProcess = (lastPid != android.os.Process.myPid());
      return isNewProcess;
   }

   private void recordProcessId() {
      SharedPreferences pref = getPrefs(mContext);
      Checks.assertTrue(pref != null);

      // commit writes synchronously, so the pid is stored before packages are loaded.
      pref.edit().putInt(LAST_PROCESS_ID_KEY, android.os.Process.myPid()).commit();
   }

   private String getDownloadDir() {
      return mContext.getFilesDir().getParent()
            + File.separator + SDK_DIR + File.separator
            + DOWNLOAD_MODULES_DIR;
   }

   private PluginInfo findPluginByFunction(String func) {
      Collection<PluginInfo> pluginInfos = getPlugins();

      PluginInfo plugin = null;
      if (pluginInfos != null) {
         for (final PluginInfo info : pluginInfos) {
            if (info.hasFunction(func)) {
               plugin = info;
               break;
            }
         }
      }

      return plugin;
   }

   public static SharedPreferences getPrefs(Context context) {
      return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
   }

   private boolean isInitFailedTooMany() {
      boolean isTooMany = false;

      SharedPreferences pref = getPrefs(mContext);
      int counter = pref.getInt(INIT_FAILED_TIMES_KEY, 0);
      // Three or more recorded failures count as too many; the counter is only read here.
      isTooMany = (counter >= MAX_INIT_FAILED_TIMES);
      if (isTooMany)
         Checks.assertTrue(false);
      return isTooMany;
   }

   private boolean buildPluginInfos() {
      plugins = new HashMap<String, PluginInfo>();

      final Set<Map.Entry<String, PackageInfo>> entries = loadedPackages
              .entrySet();
      for (Map.Entry<String, PackageInfo> entry : entries) {
         final PackageInfo pkgInfo = entry.getValue();
         final PluginInfo plugin = new PluginInfo(pkgInfo);
         // A plugin counts as downloaded when its source path contains modules_download;
         // LoadTask.getOptimizePath uses the same test, so DexStore and the loaders pick the same
         // directory.
         plugin.setDownloaded(pkgInfo.applicationInfo.sourceDir
                 .contains(DOWNLOAD_MODULES_DIR));

         // Keys are package names, which the lookups and collectDependencies rely on.
         plugins.put(pkgInfo.packageName, plugin);
      }

      // Returns true in every case; init still branches on it.
      return true;
   }

   @SuppressLint("NewApi")
   private void setRootContext(final PluginClassLoader classLoader) {
      final String rootDispatcherClass = ROOT_PLUGIN_PACKAGE
              + ".Dispatcher";
      try {
         // The root Dispatcher class is found through the root plugin's own loader and built with
         // the context; the instance is not kept, so only what its constructor does with the
         // context has effect. Failures are logged, not thrown.
         Class<?> clazz = classLoader.findClass(rootDispatcherClass);

         final Constructor<?> constructor =
                 clazz.getConstructor(Context.class);
         constructor.newInstance(mContext);
      } catch (Exception ex) {
         ShellLog.errorWithCategory("", "setGlobalContext", "INNER", "", ex, 2);
      }
   }

   private boolean loadPlugins() {
      boolean result = false;

      // create the directory for optimized dex files.
      final File optimizeFolder = new File(modulesOptimizeDir);
      // Only the built-in optimize directory is created here; each LoadTask creates the directory
      // its plugin needs.
      if (!(result = optimizeFolder.exists())) {
         result = optimizeFolder.mkdirs();
      }

      if (!result) {
         Checks.assertTrue(false);
      } else {
         /* 负责类的加载 */
         final ClassLoader appLoader = this.getClass()
               .getClassLoader();
         // Every plugin loader gets this loader as parent, so a class from another plugin is
         // routed by package prefix through its findClass.
         pluginClassLoader = new FrameworkClassLoader(appLoader, this);

         /* 找到主要的插件 */
         final PluginInfo mainPlugin = plugins
                 .get(ROOT_PLUGIN_PACKAGE);
         final Map<String, PluginInfo> needLoad = new LinkedHashMap<String, PluginInfo>();
         // Only packages reached through the root plugin's depends lists, directly or
         // transitively, are loaded; the LinkedHashMap keeps them in discovery order.
         collectDependencies(mainPlugin, needLoad);

         result = runLoadTasks(needLoad.values(), pluginClassLoader);
         if (!result) {
            Checks.assertTrue(false);
         } else {
           // Runs after all load tasks have finished, because the root plugin's class loader is
           // set by its task.
           setRootContext((PluginClassLoader) mainPlugin.getClassLoader());
         }
      }

      return result;
   }

   /**
    * Depth-first walk that adds each unseen dependency before descending into it; the containsKey
    * check stops cycles and repeats. For example, root depending on a,b with a depending on b
    * yields a then b, and b is visited once.
    */
   private void collectDependencies(final PluginInfo plugin, Map<String, PluginInfo> dest) {
      final String[] dependencies = plugin.getDepends();
      for (final String pkgName : dependencies) {
         if (!dest.containsKey(pkgName)) {
            final PluginInfo child = plugins.get(pkgName);
            dest.put(pkgName, child);

            collectDependencies(child, dest);
         }
      }
   }

   private boolean runLoadTasks(final Collection<PluginInfo> plugins, final ClassLoader parentLoader) {
      boolean ret = true;

      // Below API 14 tasks run one by one on the calling thread with no latch; from 14 on each
      // plugin gets its own thread and the caller waits on a latch counted down once per task.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         for (final PluginInfo plugin : plugins) {
            final LoadTask task = new LoadTask(plugin, parentLoader,
                  null);
            task.run();
         }
      } else {
         // The parameter shadows the plugins field; the latch count equals the number of plugins
         // to load, so it opens only after every task counts down.
         final int size = plugins.size();
         final CountDownLatch latch = new CountDownLatch(size);
         final List<Thread> threads = new ArrayList<Thread>(size);

         for (final PluginInfo plugin : plugins) {
            final LoadTask task = new LoadTask(plugin, parentLoader, latch);
            threads.add(new Thread(task));
         }
         for (final Thread thread : threads) {
            thread.start();
         }

         // 多线程操作，如果有异常的话，这里没有捕获
         try {
            latch.await();
         } catch (InterruptedException e) {
            // An interrupt while waiting makes the method return false even though tasks may still
            // be running.
            ret = false;
            e.printStackTrace();
         }
      }

      return ret;
   }

   private void finishInit(boolean result) {
      // The resolved package map is dropped after init; on failure plugins becomes null, so
      // getPlugins returns null and the lookups that check for null find nothing.
      loadedPackages = null;
      if (!result) {
         plugins = null;
      }
   }

   /**
    * 插件个体的加载任务.
    *
    */
   class LoadTask implements Runnable {

      private ClassLoader parentLoader;
      private PluginInfo plugin;
      private CountDownLatch latch;

      LoadTask(final PluginInfo plugin,
          final ClassLoader parentLoader,
          final CountDownLatch latch) {
         super();
         this.plugin = plugin;
         this.parentLoader = parentLoader;
         this.latch = latch;
      }

      /**
       * Uses the same modules_download test as buildPluginInfos and appends a separator if
       * missing.
       */
      private String getOptimizePath() {
         String optimizePath = plugin.getApkPath()
                 .contains(DOWNLOAD_MODULES_DIR) ? downloadOptimizeDir
                 : modulesOptimizeDir;
         if (!optimizePath.endsWith(File.separator)) {
            optimizePath += File.separator;
         }

         return optimizePath;
      }

      @Deprecated
      private void addAssetPathReflectively() {
         final AssetManager assetManager = mContext
                 .getAssets();
         try {
            final Method methodAddAssetPath = assetManager
                    .getClass().getMethod("addAssetPath",
                            String.class);
            methodAddAssetPath.invoke(assetManager,
                    plugin.getApkPath());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      @Override
      public void run() {
         final String optimizePath = getOptimizePath();

         // The directory must exist before the dex loader writes its optimized output there.
         FileUtil.makeDirs(optimizePath);

         final PluginClassLoader cl = new PluginClassLoader(plugin.getApkPath(),
                 optimizePath, null, parentLoader);
         // The holder must be set before getDispatcher or getModuleInfo is called on this loader.
         cl.setPluginHolder(DispatcherHolder.this);

         // Stored on the PluginInfo so FrameworkClassLoader and setRootContext can reach it later.
         plugin.setClassLoader(cl);

         // 通知主控线程，该插件已加载完毕
         if (latch != null)
            latch.countDown();
      }
   }

   /**
    * Receives the packages PluginLoader resolved, during init and before PluginInfo objects are
    * built.
    */
   public static interface PackagesListener {

      void onPackagesResolved(Map<String, PackageInfo> pkgInfos);
   }
}
