package com.ibm.wca.IdResGen.PersistentContainers;

/**
 * Java side of the native btree file of string records. Every method but isOpen is in the native
 * library NdbmBtree, which must be on java.library.path.
 */
public class NdbmBtree
{

// the native file, 0 when closed
private long handle = 0;

/**
 * Loads the native library; throws an Exception when it can't be loaded.
 */
public NdbmBtree() throws Exception
{
	try
	{
		System.loadLibrary("NdbmBtree");
	} catch (UnsatisfiedLinkError e)
	{
		throw new Exception("NdbmBtree library could not be loaded ->" + e.getMessage());
	}
}

public boolean isOpen()
{
	return handle != 0;
}

// starts a new, empty file at location
public native boolean open(String location);

public native void store(String key, String value);

public native String fetch(String key);

public native boolean erase(String key);

public native void sync();

public native void reorganize();

public native void close();

}
