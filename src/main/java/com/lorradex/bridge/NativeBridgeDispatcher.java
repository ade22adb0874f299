/*
 * Exposes an SDK to callers through a single Function entry point. apply receives a SparseArray
 * whose key 0 holds an Integer command code and whose later keys hold that command's arguments,
 * then routes it to one of the Bridge methods. The constructor must run first, since it builds the
 * SDK configuration around the session's callback and initializes SdkCore; command -1 releases it.
 * Most methods are thin forwards to SdkCore, Validator, StateManager, EventRecorder, Strategy or
 * SoftDecTool. shouldShow combines Strategy settings with StateManager state to decide whether the
 * item at a given index is shown.
 */
package com.lorradex.bridge;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.byakv.z.SoftDecTool;
import com.lorradex.base.AppInfo;
import com.lorradex.base.ContextHolder;
import com.lorradex.common.Keys;
import com.lorradex.control.EventRecorder;
import com.lorradex.control.StateManager;
import com.lorradex.control.Strategy;
import com.lorradex.core.Bridge;
import com.lorradex.core.FunctionListener;
import com.lorradex.meta.ComponentMeta;
import com.lorradex.sdk.SdkCallback;
import com.lorradex.sdk.SdkCore;
import com.lorradex.sdk.Validator;
import com.lorradex.sdk.config.ConfigBuilder;
import com.lorradex.session.SessionProvider;

import java.util.function.Function;

import org.json.JSONObject;

@ComponentMeta(value = {0, 1, 809, 52})
public class NativeBridgeDispatcher implements Bridge, Function {

    // Dispatches a command: index 0 holds the command code, the following indices hold its arguments.
    @Override
    public Object apply(Object o) {
        try {
            // A wrong boxed type fails the cast with ClassCastException, and unboxing a missing
            // key throws NullPointerException; both reach the catch below and are rethrown
            // unchanged.
            SparseArray args = (SparseArray) o;
            int command = (Integer) args.get(0);
            if (command != -1) {
                // Command 1 is answered before the switch; codes with no matching case, such as 2,
                // fall to default and return null.
                if (command == 1) {
                    return getSdkTag();
                }
                switch (command) {
                    case 3:
                        return verifyCredentials((String) args.get(1), (String) args.get(2));
                    case 4:
                        return checkToken((String) args.get(1));
                    case 5:
                        reportTouch((MotionEvent) args.get(1));
                        break;
                    case 6:
                        // Arguments must be boxed exactly as Long, Integer and Boolean; an Integer
                        // at key 2 fails the Long cast instead of widening.
                        return buildRecord((String) args.get(1), ((Long) args.get(2)).longValue(),
                                ((Integer) args.get(3)).intValue(), ((Boolean) args.get(4)).booleanValue());
                    case 7:
                        scheduleTask(((Long) args.get(1)).longValue(), ((Integer) args.get(2)).intValue());
                        break;
                    case 8:
                        return encrypt((String) args.get(1), (String) args.get(2));
                    case 9:
                        return getContext();
                    case 10:
                        return getAppName();
                    case 11:
                        updateStats(((Double) args.get(1)).doubleValue(), ((Long) args.get(2)).longValue());
                        break;
                    case 12: {
                        Object function = args.get(1);
                        // A non-null argument is adapted from a Function into a DataListener by
                        // wrapping it in FunctionListener; a null argument is passed through as
                        // null.
                        registerListener((Bridge.DataListener) (function != null
                                ? new FunctionListener((Function) function) : function));
                        break;
                    }
                    case 13:
                        return isReady();
                    case 14:
                        recordEvent((String) args.get(1));
                        break;
                    case 15:
                        setLevel(((Integer) args.get(1)).intValue());
                        break;
                    case 16:
                        uploadConfig((JSONObject) args.get(1));
                        break;
                    case 17:
                        return shouldShow(((Integer) args.get(1)).intValue());
                    default:
                        break;
                }
            } else {
                release();
            }
            // Void commands, release and unknown codes all return null, so a caller can't tell
            // them apart by the result.
            return null;
        } catch (Throwable thrown) {
            // Lets checked exceptions, such as those verifyCredentials may throw, leave apply
            // unwrapped, even though apply declares none.
            throw sneakyThrow(thrown);
        }
    }

    public NativeBridgeDispatcher(SessionProvider session) {
        // Initialization happens during construction, so every command issued through apply runs
        // against an already initialized SDK.
        initSession(session.getCallback());
    }

    @Override
    public String getSdkTag() {
        return SdkCore.getTag(Keys.TAG_KEY);
    }

    @Override
    public boolean verifyCredentials(String username, String password) throws Exception {
        return Validator.validate(username, password);
    }

    @Override
    public boolean checkToken(String token) {
        return Validator.validateToken(token);
    }

    @Override
    public void reportTouch(MotionEvent event) {
        SdkCore.onTouch(event);
    }

    @Override
    public String buildRecord(String storeId, long batchSize, int batchIdex, boolean last) {
        return SdkCore.buildRecord(storeId, batchSize, batchIdex, last);
    }

    @Override
    public void scheduleTask(long storeId, int serializedData) {
        SdkCore.schedule(storeId, serializedData);
    }

    @Override
    public String encrypt(String text, String type) {
        return SdkCore.encode(text, type);
    }

    @Override
    public Context getContext() {
        return SdkCore.getContext();
    }

    @Override
    public String getAppName() {
        return SdkCore.getAppName();
    }

    @Override
    public void updateStats(double delay, long recordId) {
        SoftDecTool.ua(delay, recordId);
        Double.valueOf(SoftDecTool.acs);
    }

    @Override
    public void registerListener(Bridge.DataListener listener) {
        // Every StateManager update is passed to the given listener as the raw JSONObject.
        StateManager.getInstance().setUpdateListener(new StateManager.UpdateListener() {
            @Override
            public void onUpdate(JSONObject object) {
                listener.onData(object);
            }
        });
    }

    @Override
    public boolean isReady() {
        return StateManager.getInstance().isReady();
    }

    private void initSession(final Bridge.SessionCallback callback) {
        Context mContext = ContextHolder.getContext();

        // Builds an enabled configuration from the ContextHolder context and the AppInfo app key.
        ConfigBuilder builder = new ConfigBuilder(mContext, AppInfo.getAppKey(), "7716").setEnabled(true);
        // Forwards each SDK status, event and value query unchanged to the session callback, so
        // the session supplies the getValue answer.
        builder.setCallback(new SdkCallback() {
            @Override
            public void onStatus(long value, boolean flag) {
                callback.onStatus(value, flag);
            }

            @Override
            public void onEvent(String name, JSONObject data) {
                callback.onEvent(name, data);
            }

            @Override
            public long getValue() {
                return callback.getValue();
            }
        });

        SdkCore.init(builder.build());
    }

    public void release() {
        SdkCore.release();
    }

    @Override
    public void recordEvent(String va) {
        EventRecorder.getInstance().record(va);
    }

    @Override
    public void setLevel(int var) {
        EventRecorder.getInstance().setLevel(var);
    }

    @Override
    public void uploadConfig(JSONObject raw) {
        Strategy.getInstance().update(raw);
    }

    @Override
    public boolean shouldShow(int index) {
        long currentTime = System.currentTimeMillis();
        boolean enable = Strategy.getInstance().isEnabled();
        // 步长匹配
        boolean isStepMatch = ((index - 1) % Strategy.getInstance().getStep()) == 0;
        // 时间差检查
        boolean isTimeOk = (currentTime - StateManager.getInstance().getLastTimestamp()) > Strategy.getInstance().getMinInterval();
        // 状态检查
        boolean isManualPaused = StateManager.getInstance().isPaused();
        Strategy.getInstance();
        Strategy.getInstance();
        Strategy.getInstance();
        Strategy.getInstance();
        double abcd = SoftDecTool.acs;
        long bc = SoftDecTool.act;
        // All four conditions must hold, so a paused state or a disabled strategy blocks the item
        // whatever its index and timing.
        return isStepMatch && isTimeOk && enable && !isManualPaused;
    }

    // Rethrows any throwable without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw before the call, so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
