package parser;

import com.es.es_edu.service.Operation_Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a collect / report / up-vote action: {"status": [{operationStates, witchOperation}]}
 * (Operation_Service). An unreadable reply gives an empty list.
 */
public class OperationResultParser {

    public static List parse(String json) {
        try {
            return Operation_Service.getOperationResult(json);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
