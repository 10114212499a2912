/*
 * A Serializable base with no fields, extended by most of the message bodies in this package.
 */
package br.com.raldazo.taxifonedriver.message;

import java.io.Serializable;

public class MessageBody implements Serializable {

    public MessageBody() {
    }

}
