package app.calls;

import com.microsoft.graph.content.BatchRequest;
import com.microsoft.graph.content.BatchResponseContent;

import java.util.function.Function;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;

/**
 * Function whose behaviour depends on action: 0 appends a description of the call to the first
 * element of the string array operand; any other value delegates to BatchRequest.a with the
 * operand as the request.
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
        int action = this.action;
        Object obj2 = operand;
        switch (action) {
            case 0:
                String[] strArr = (String[]) obj2;
                Call call = (Call) obj;
                CallIncomingActivity callIncomingActivity = CallIncomingActivity.instance;
                // Returns the new accumulated text, and strArr[0] is also updated in place.
                return strArr[0] = strArr[0] + "\nCall is from : " + call.getCallLog().getFromAddress().asStringUriOnly() + " and call id is : " + call.getCallLog().getCallId() + " having state as " + call.getCallLog().getStatus().name();
            default:
                return BatchRequest.a((BatchRequest) obj2, (BatchResponseContent) obj);
        }
    }
}
