/*
 * Caches decoded bitmaps behind soft references so the garbage collector can reclaim them under
 * memory pressure. Entries are keyed either by file path or by resource id, in two separate
 * tables. Both getBitmap methods look the key up and fall back to CompressPicture to decode when
 * the entry is missing or already cleared, then store the new bitmap. Each store first drains the
 * shared reference queue to drop entries whose bitmaps have been collected. A single instance is
 * created lazily by getInstance.
 */
package cw.cex.ui.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

/**
 * @brief 图片缓存类，采用软引用
 */
public class BitmapCache
{
	private static BitmapCache cache;
	/**
	 * clearCache runs before the tables and queue exist; it works only because cleanCache returns
	 * on a null queue and clearCache skips null tables.
	 */
	private BitmapCache(){
		this.clearCache();
		hashRefs=new Hashtable<Integer, MySoftRef>();
		hashRefsStr=new Hashtable<String, MySoftRef>();
		q=new ReferenceQueue<Bitmap>();
	}
	
	public static BitmapCache getInstance(){
		if(cache==null)
			cache=new BitmapCache();
		return cache;
	}
	/**
	 * @brief 解绑图片的引用
	 */
	private class MySoftRef extends SoftReference<Bitmap>{
		/**
		 * Only one of _key and path is set per reference, and _key stays 0 for path entries; the
		 * identity check in cleanCache keeps such a reference from removing resource id 0.
		 */
		private Integer _key=0;
		private String path=null;
		public MySoftRef(Bitmap bmp,ReferenceQueue<Bitmap> q,int key){
			super(bmp,q);
			_key=key;
		}
		public MySoftRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp,q);
			path=key;
		}
	}
	//Bitmap对象软引用对象的引用
	private Hashtable<Integer,MySoftRef> hashRefs;
	//Bitmap对象软引用对象的引用
	private Hashtable<String,MySoftRef> hashRefsStr;
	//创建一个Bitmap类型对象软引用的引用队列
	private ReferenceQueue<Bitmap> q;
	private void addCacheBitmap(Bitmap bmp,Integer key){
		cleanCache();//将已经没有意义的句柄清理
		
		MySoftRef ref=new MySoftRef(bmp,q,key);
		hashRefs.put(key, ref);
	}
	private void addCacheBitmap(Bitmap bmp,String key){
		cleanCache();//将已经没有意义的句柄清理
		
		MySoftRef ref=new MySoftRef(bmp,q,key);
		hashRefsStr.put(key, ref);
	}
	/**
	 * @brief 得到图片相对于屏幕的缩放
	 * @param path图片绝对路径
	 * @param width 指定图片压缩大小
	 * @param hight 指定图片压缩大小
	 * @return 返回图片相对于屏幕的缩放
	 */
	public Bitmap getBitmap(String path, int width, int hight){
		Bitmap bmp=null;
		//先检查软引用的哈希表中有无此图片
		if(hashRefsStr.containsKey(path)){
			MySoftRef ref=hashRefsStr.get(path);
			bmp=ref.get();//取出图片
		}
		//若没有,则将图片文件解码装载入内存,并再装入软引用哈希表中
		if(bmp==null){
			bmp=CompressPicture.getBitmap(path,width,hight);
			addCacheBitmap(bmp, path);
		}
		return bmp;
	}
	public Bitmap getBitmap(int resId, Context context, int width, int hight) {
		Bitmap bmp=null;
		if(hashRefs.containsKey(resId)){
			MySoftRef ref=hashRefs.get(resId);
			bmp=ref.get();//取出图片
		}
		//若没有,则将图片文件解码装载入内存,并再装入软引用哈希表中
		if(bmp==null){
			bmp=CompressPicture.getBitmap(context.getResources(),resId,width,hight);
			addCacheBitmap(bmp, resId);
		}
		return bmp;
	}
	/**
	 * @brief 清除无用的缓存，即已经被回收的缓存
	 */
	private void cleanCache(){
		if(q==null)
			return;
		MySoftRef ref=null;
		while((ref=(MySoftRef)q.poll())!=null){
			Bitmap bmp=ref.get();
			if(bmp!=null && !bmp.isRecycled())
				bmp.recycle();
			
			if(hashRefs==null)
				continue;
			// An entry is removed only if the table still maps its key to this very reference, so
			// a newer bitmap cached under the same key is kept.
			if(hashRefs.get(ref._key)==ref)
				hashRefs.remove(ref._key);
			if(ref.path!=null && hashRefsStr.get(ref.path)==ref)
				hashRefsStr.remove(ref.path);
		}
	}
	/**
	 * @biref 完全清除缓存
	 */
	public void clearCache(){
		cleanCache();
		if(hashRefs!=null)
			hashRefs.clear();
		if(hashRefsStr!=null)
			hashRefsStr.clear();
		System.gc();
		System.runFinalization();
	}
}
