/*
 * Order request whose body is one free-form content string; both constructors set formType to CUS,
 * the one-argument constructor by first calling the other.
 */
package com.garnebex.djcoretrade.data.order2;

public class CustomOrder extends OrderRequest {
    public String content;

    public CustomOrder() {
        this.formType = FormType.CUS;
    }

    public CustomOrder(String content) {
        this();
        this.content = content;
    }
}
