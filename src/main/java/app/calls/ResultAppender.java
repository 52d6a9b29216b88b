package app.calls;

import java.util.function.Function;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;

/**
 * Function that appends a description of the call to the first element of the string array
 * operand (action 0).
 */
public final class ResultAppender implements Function {
    private final int action;
    private final Object operand;

    public ResultAppender(Object obj, int i) {
        this.action = i;
        this.operand = obj;
    }

    @Override
    public final Object apply(Object obj) {
        Object obj2 = operand;
        String[] strArr = (String[]) obj2;
        Call call = (Call) obj;
        CallIncomingActivity callIncomingActivity = CallIncomingActivity.activeInstance;
        // Returns the new accumulated text, and strArr[0] is also updated in place.
        return strArr[0] = strArr[0] + "\nCall is from : " + call.getCallLog().getFromAddress().asStringUriOnly() + " and call id is : " + call.getCallLog().getCallId() + " having state as " + call.getCallLog().getStatus().name();
    }
}
