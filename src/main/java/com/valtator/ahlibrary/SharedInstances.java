/*
 * Lazily creates two process-wide TaskExecutor instances, one built with (3,3) and one with (5,5).
 * Double-checked locking on the class object ensures each is created at most once, even across
 * threads.
 */
package com.valtator.ahlibrary;

class SharedInstances {

    /**
     * Volatile, so a thread that reads this outside the lock sees a fully constructed executor
     * rather than a partly built one.
     */
    private static volatile TaskExecutor smallPool;
    private static volatile TaskExecutor largePool;

    public SharedInstances() {}

    public static TaskExecutor getSmallPool() {
        if(smallPool == null){
            synchronized(SharedInstances.class){
                if(smallPool == null){
                    smallPool = new TaskExecutor(3,3);
                }
            }
        }
        return smallPool;
    }

    public static TaskExecutor getLargePool() {
        if(largePool == null){
            synchronized(SharedInstances.class){
                if(largePool == null){
                    largePool = new TaskExecutor(5,5);
                }
            }
        }
        return largePool;
    }
}
