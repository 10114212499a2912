/*
 * Message naming a car and a queue. Both constructors leave a non-null body, because the
 * two-argument one chains to the no-argument one first.
 */
package br.com.raldazo.taxifonedriver.message;

public class CarQueueRemoveMessage extends Message<CarQueueRemoveMessage.Body> {

    public static final String TYPE = "CarQueueRemoveMessage";

    private Body body;

    public CarQueueRemoveMessage(String car, String queue) {
        // This chaining must come first: it creates body, and without it the next two lines would
        // fail with a NullPointerException on a null body.
        this();
        body.car = car;
        body.queue = queue;
    }

    public CarQueueRemoveMessage() {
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

    /**
     * The fields are private, unlike those in some other message bodies, so they are reached
     * through the getters and setters.
     */
    public static class Body extends MessageBody {

        private String car;
        private String queue;

        public String getCar() {
            return car;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }
    }

}
