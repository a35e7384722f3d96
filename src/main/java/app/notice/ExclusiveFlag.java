/*
 * Process-wide flag guarded by the class lock: tryAcquire sets it only when clear and release
 * clears it only when set, each returning whether the state changed, so only one holder at a time
 * gets true.
 */
package app.notice;

public class ExclusiveFlag{
    public static boolean active = false;

    public static boolean tryAcquire(){
        synchronized(ExclusiveFlag.class){
            if(!active){
                active = true;
                return true;
            }
            else{
                return false;
            }
        }
    }

    public static boolean release(){
        synchronized(ExclusiveFlag.class){
            if(active){
                active = false;
                return true;
            }
            else{
                return false;
            }
        }
    }

    public static boolean isActive(){
        synchronized(ExclusiveFlag.class){
            return active;
        }
    }
}
