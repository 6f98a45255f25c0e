/*
 * Versioned list of ResourcesFileItem entries that forwards common java.util.List operations to
 * one ArrayList field. Each delegate acts on the current field, so setResourcesFileItems redirects
 * all of them, and the getter hands out that same list instead of a copy.
 */
package com.meldemex.API.index;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;

public class ExtraResourcesModel {
    /**
     * Starts empty; if it is set to null, every delegating method throws NullPointerException.
     */
    private ArrayList<ResourcesFileItem> resourcesFileItems = new ArrayList<>();
    private int version = 0;

    /**
     * The index must lie between 0 and size inclusive, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void add(int i, ResourcesFileItem item) {
        resourcesFileItems.add(i, item);
    }

    public boolean add(ResourcesFileItem item) {
        return resourcesFileItems.add(item);
    }

    public boolean addAll(int i, Collection<? extends ResourcesFileItem> collection) {
        return resourcesFileItems.addAll(i, collection);
    }

    public boolean addAll(Collection<? extends ResourcesFileItem> collection) {
        return resourcesFileItems.addAll(collection);
    }

    public void clear() {
        resourcesFileItems.clear();
    }

    /**
     * Uses equals, which ResourcesFileItem does not override, so here and in indexOf and
     * remove(Object) only the same instance matches.
     */
    public boolean contains(Object o) {
        return resourcesFileItems.contains(o);
    }

    public boolean containsAll(Collection<?> collection) {
        return resourcesFileItems.containsAll(collection);
    }

    public void ensureCapacity(int i) {
        resourcesFileItems.ensureCapacity(i);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= i < size.
     */
    public ResourcesFileItem get(int i) {
        return resourcesFileItems.get(i);
    }

    public ArrayList<ResourcesFileItem> getResourcesFileItems() {
        return resourcesFileItems;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns -1 when the item is absent.
     */
    public int indexOf(Object o) {
        return resourcesFileItems.indexOf(o);
    }

    public boolean isEmpty() {
        return resourcesFileItems.isEmpty();
    }

    public Iterator<ResourcesFileItem> iterator() {
        return resourcesFileItems.iterator();
    }

    public int lastIndexOf(Object o) {
        return resourcesFileItems.lastIndexOf(o);
    }

    public ListIterator<ResourcesFileItem> listIterator() {
        return resourcesFileItems.listIterator();
    }

    public ListIterator<ResourcesFileItem> listIterator(int i) {
        return resourcesFileItems.listIterator(i);
    }

    /**
     * An int argument picks this overload; a boxed Integer goes to remove(Object), which matches
     * no item and returns false.
     */
    public ResourcesFileItem remove(int i) {
        return resourcesFileItems.remove(i);
    }

    public boolean remove(Object o) {
        return resourcesFileItems.remove(o);
    }

    public boolean removeAll(Collection<?> collection) {
        return resourcesFileItems.removeAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return resourcesFileItems.retainAll(collection);
    }

    public ResourcesFileItem set(int i, ResourcesFileItem item) {
        return resourcesFileItems.set(i, item);
    }

    public void setResourcesFileItems(ArrayList<ResourcesFileItem> resourcesFileItems) {
        this.resourcesFileItems = resourcesFileItems;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int size() {
        return resourcesFileItems.size();
    }

    public Object[] toArray() {
        return resourcesFileItems.toArray();
    }

    /**
     * Per ArrayList, an array that is large enough is filled in place, with null written after the
     * last item; otherwise a new array of the same runtime type is returned.
     */
    public <T> T[] toArray(T[] ts) {
        return resourcesFileItems.toArray(ts);
    }

    public void trimToSize() {
        resourcesFileItems.trimToSize();
    }
}
