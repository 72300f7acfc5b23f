/*
 * Stores one callback, either plain or taking a data argument, together with optional data, and
 * runs it on fire.
 */
package com.jalbevex.bloodtype;

public class EventHolder {
    public interface EventListener{
        void onEvent();
    }
    public interface ParamEventListener{
        void onEvent(AppUtils.CallbackResult<Object> data);
    }

    EventListener listener;
    ParamEventListener paramListener;
    AppUtils.CallbackResult<Object> data;
    public void clear(){
        listener = null;
        paramListener = null;
        data = null;
    }
    public void setListener(EventListener listener){
        this.listener = listener;
    }

    public void setListener(ParamEventListener listener){
        this.paramListener = listener;
    }

    public void setData(AppUtils.CallbackResult<Object> data){
        this.data = data;
    }
    /**
     * The plain listener wins when both are set. The param listener receives data, which is null
     * if setData was never called. With neither listener set, fire does nothing.
     */
    public void fire(){
        if(listener != null){
            listener.onEvent();
        }else if(paramListener != null){
            paramListener.onEvent(data);
        }
    }
}
