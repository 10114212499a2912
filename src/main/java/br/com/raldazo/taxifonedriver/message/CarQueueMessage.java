package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The car queues sent in answer to CarQueueRequestMessage: each queue's name and the plates in it.
 */
public class CarQueueMessage extends Message<CarQueueMessage.Body> {

    public static final String TYPE = "CarQueueMessage";

    private Body body;

    public CarQueueMessage() {
        body = new Body();
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public void setBody(Body body) {
        this.body = body;
    }

    public static class Body extends MessageBody {

        private List<Queue> queues;

        /**
         * Never null.
         */
        public List<Queue> getQueues() {
            return queues == null ? new ArrayList<>() : queues;
        }
    }

    public static class Queue implements Serializable {

        private String name;
        private List<String> cars;

        public String getName() {
            return name;
        }

        /**
         * The plates in the queue; never null.
         */
        public List<String> getCars() {
            return cars == null ? new ArrayList<>() : cars;
        }
    }
}
