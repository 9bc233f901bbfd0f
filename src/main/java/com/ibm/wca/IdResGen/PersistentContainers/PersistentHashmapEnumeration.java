/*
 * Hands out a Vector's items in index order by forwarding both Enumeration calls to the Vector's
 * own elements() enumeration, taken once in the constructor.
 */
package com.ibm.wca.IdResGen.PersistentContainers;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumerates what a listing of a PersistentHashmapImpl gathered.
 */
public class PersistentHashmapEnumeration implements Enumeration
{

Enumeration elements;

public PersistentHashmapEnumeration(Vector list)
{
	elements = list.elements();
}

public boolean hasMoreElements()
{
	return elements.hasMoreElements();
}

public Object nextElement()
{
	return elements.nextElement();
}

}
