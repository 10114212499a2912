package br.com.raldazo.taxifonedriver.message;

/**
 * Asks the server to generate a job. The first round sends type, company code, name, phone and
 * password; when the server answers with options, the second round adds the department, cost
 * center and extras chosen in GenerateJobOptionsActivity.
 */
public class GenerateJobMessage extends Message<GenerateJobMessage.Body> {

    private Body body;

    public GenerateJobMessage() {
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

    public static class Body extends ResponseMessageBody {

        private String type;
        private String companyCode;
        private String reOrName;
        private String phone;
        private String password;
        private Long departmentId;
        private String costCenter;
        private String extra1;
        private String extra2;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCompanyCode() {
            return companyCode;
        }

        public void setCompanyCode(String companyCode) {
            this.companyCode = companyCode;
        }

        public String getReOrName() {
            return reOrName;
        }

        public void setReOrName(String reOrName) {
            this.reOrName = reOrName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setDepartmentId(Long departmentId) {
            this.departmentId = departmentId;
        }

        public void setCostCenter(String costCenter) {
            this.costCenter = costCenter;
        }

        public void setExtra1(String extra1) {
            this.extra1 = extra1;
        }

        public void setExtra2(String extra2) {
            this.extra2 = extra2;
        }
    }
}
