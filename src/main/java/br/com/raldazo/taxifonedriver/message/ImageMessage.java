/*
 * Wraps an image in a message. Both constructors create the body before anything is stored in it.
 * The String constructor chains to the no-arg one and then puts its argument into that body.
 */
package br.com.raldazo.taxifonedriver.message;

public class ImageMessage extends Message<ImageMessage.ImageMessageBody> {

    /**
     * Derived from the class's simple name, so renaming the class changes this value.
     */
    public static final String TYPE = ImageMessage.class.getSimpleName();

    private ImageMessageBody body;

    public ImageMessage(){
        body = new ImageMessageBody();
    }
    
    public ImageMessage(String base64Image){
        // Must run first so body is non-null when setImage is called on the next line.
        this();
        body.setImage(base64Image);
    }

    @Override
    public ImageMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(ImageMessageBody body) {
        this.body = body;
    }


    /**
     * Mensagem que encapsula uma imagem.
     */
    public static class ImageMessageBody extends MessageBody {
        private String image;

        /**
         * Stored as given; the setter does not check it against the two constants below.
         */
        private String type;


        public static final String TYPE_VOUCHER = "voucher";
        public static final String TYPE_DRIVER = "driver";


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Tipo de imagem a ser enviada {@link #TYPE_VOUCHER}, {@link #TYPE_DRIVER}.
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
