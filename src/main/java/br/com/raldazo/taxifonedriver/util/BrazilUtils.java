/*
 * Converts between Brazilian state names and their two-letter codes, checks CPF check digits, and
 * groups phone digits for display. The two state lookups are separate if-chains over the same 27
 * states; the name lookup ignores accents and case, while the code lookup returns accented names.
 * Null or unknown input yields an empty string rather than null.
 */
package br.com.raldazo.taxifonedriver.util;

public class BrazilUtils {

    /**
     * Converte o nome do estado no código do estado.
     * @param state O nome do estado
     * @return O código do estado
     */
    public static String stateNameToCode(final String state) {
        String code = "";
        if (state == null) {
            return code;
        }
        // Accents are stripped from both the input and each candidate, and equalsIgnoreCase
        // handles case, so "sao paulo", "São Paulo" and "SAO PAULO" all give "SP"; the input is
        // not trimmed, so surrounding spaces prevent a match.
        String value = StringUtil.removeAccents(state);
        if (value.equalsIgnoreCase(StringUtil.removeAccents("Acre")))
            code = "AC";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Alagoas")))
            code = "AL";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Amapá")))
            code = "AP";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Amazonas")))
            code = "AM";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Bahia")))
            code = "BA";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Ceará")))
            code = "CE";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Distrito Federal")))
            code = "DF";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Espírito Santo")))
            code = "ES";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Goiás")))
            code = "GO";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Maranhão")))
            code = "MA";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Mato Grosso")))
            code = "MT";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Mato Grosso do Sul")))
            code = "MS";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Minas Gerais")))
            code = "MG";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Pará")))
            code = "PA";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Paraíba")))
            code = "PB";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Paraná")))
            code = "PR";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Pernambuco")))
            code = "PE";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Piauí")))
            code = "PI";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Rio de Janeiro")))
            code = "RJ";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Rio Grande do Norte")))
            code = "RN";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Rio Grande do Sul")))
            code = "RS";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Rondônia")))
            code = "RO";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Roraima")))
            code = "RR";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Santa Catarina")))
            code = "SC";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("São Paulo")))
            code = "SP";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Sergipe")))
            code = "SE";
        else if (value.equalsIgnoreCase(StringUtil.removeAccents("Tocantins")))
            code = "TO";
        // Falls through to the empty string for any name not in the list, including "".
        return code;
    }

    /**
     * Encontra o nome do estado com base no código do estado.
     * @param code O código do estado
     * @return  O nome do estado
     */
    public static String stateCodeToName(final String code) {
        String state = "";
        if (code == null) {
            return state;
        }

        // Codes are compared case-insensitively, so "sp" returns "São Paulo"; the accented names
        // returned here map back to the same code through stateNameToCode.
        if (code.equalsIgnoreCase("AC"))
            state = "Acre";
        else if (code.equalsIgnoreCase("AL"))
            state = "Alagoas";
        else if (code.equalsIgnoreCase("AP"))
            state = "Amapá";
        else if (code.equalsIgnoreCase("AM"))
            state = "Amazonas";
        else if (code.equalsIgnoreCase("BA"))
            state = "Bahia";
        else if (code.equalsIgnoreCase("CE"))
            state = "Ceará";
        else if (code.equalsIgnoreCase("DF"))
            state = "Distrito Federal";
        else if (code.equalsIgnoreCase("ES"))
            state = "Espírito Santo";
        else if (code.equalsIgnoreCase("GO"))
            state = "Goiás";
        else if (code.equalsIgnoreCase("MA"))
            state = "Maranhão";
        else if (code.equalsIgnoreCase("MT"))
            state = "Mato Grosso";
        else if (code.equalsIgnoreCase("MS"))
            state = "Mato Grosso do Sul";
        else if (code.equalsIgnoreCase("MG"))
            state = "Minas Gerais";
        else if (code.equalsIgnoreCase("PA"))
            state = "Pará";
        else if (code.equalsIgnoreCase("PB"))
            state = "Paraíba";
        else if (code.equalsIgnoreCase("PR"))
            state = "Paraná";
        else if (code.equalsIgnoreCase("PE"))
            state = "Pernambuco";
        else if (code.equalsIgnoreCase("PI"))
            state = "Piauí";
        else if (code.equalsIgnoreCase("RJ"))
            state = "Rio de Janeiro";
        else if (code.equalsIgnoreCase("RN"))
            state = "Rio Grande do Norte";
        else if (code.equalsIgnoreCase("RS"))
            state = "Rio Grande do Sul";
        else if (code.equalsIgnoreCase("RO"))
            state = "Rondônia";
        else if (code.equalsIgnoreCase("RR"))
            state = "Roraima";
        else if (code.equalsIgnoreCase("SC"))
            state = "Santa Catarina";
        else if (code.equalsIgnoreCase("SP"))
            state = "São Paulo";
        else if (code.equalsIgnoreCase("SE"))
            state = "Sergipe";
        else if (code.equalsIgnoreCase("TO"))
            state = "Tocantins";

        return state;
    }

    /**
     * VALIDAR CPF
     * @param cpf CPF
     * @return true se os dígitos verificadores do CPF forem válidos
     */
    public static boolean isCPF(String cpf) {
        // Dots and hyphens are removed so a punctuated CPF reduces to its eleven digits; any other
        // separator, such as a space inside the number, stays and makes the length check fail.
        cpf = cpf.trim().replaceAll("\\.","").replaceAll("-","");
        // Rejects anything not exactly eleven characters, plus the ten strings of one repeated
        // digit, which the check-digit arithmetic below would otherwise accept.
        if (cpf == null || cpf.length() != 11
                || cpf.matches("^(0{11}|1{11}|2{11}|3{11}|4{11}|5{11}|6{11}|7{11}|8{11}|9{11})$")) {
            return false;
        }
        int soma = 0;
        int peso = 10;
        char dv1 = 0, dv2 = 0;
        try {
            for (int i = 0; i < 9; i++) {
                // Subtracting 48, the character code of '0', turns each digit character into its
                // value.
                int num = cpf.charAt(i) - 48;
                soma = soma + (num * peso);
                peso = peso - 1;
            }
            // First check digit uses the nine leading digits weighted 10 down to 2; for example a
            // sum of 295 gives 295 % 11 = 9 and r = 2, so the tenth character must be '2'.
            // Remainders 0 and 1 give r of 11 and 10, which both map to '0'.
            int r = 11 - (soma % 11);
            dv1 = ((r == 10) || (r == 11)) ? '0' : (char) (r + 48);
            soma = 0;
            peso = 11;
            // The second check digit repeats the scheme over ten digits, now including the first
            // check digit, with weights 11 down to 2.
            for (int i = 0; i < 10; i++) {
                int num = cpf.charAt(i) - 48;
                soma = soma + (num * peso);
                peso = peso - 1;
            }
            r = 11 - (soma % 11);
            dv2 = ((r == 10) || (r == 11)) ? '0' : (char) (r + 48);
            // Valid only when both computed digits equal the tenth and eleventh characters.
            return (dv1 == cpf.charAt(9)) && (dv2 == cpf.charAt(10));
        } catch (Exception e) {

            // An exception during the computation is reported as an invalid CPF instead of
            // propagating.
            return false;
        }
    }

    /**
     * Formata o número de telefone.
     * @param phone o telefone
     * @return O telefone formatado.
     */
    public static String formatPhoneNumber(String phone) {
        // Eleven or more characters split as 2-5-rest, so "11987654321" becomes "11 98765-4321";
        // any characters past the eleventh also land after the hyphen.
        if (phone.length() >= 11) {
            phone = phone.substring(0, 2) + " " + phone.substring(2, 7)
                    + "-" + phone.substring(7, phone.length());
        } else if (phone.length() == 10) {
            // Ten characters split as 2-4-4, so "1134567890" becomes "11 3456-7890".
            phone = phone.substring(0, 2) + " " + phone.substring(2, 6)
                    + "-" + phone.substring(6, phone.length());
        }
        // Strings shorter than ten characters come back unchanged.
        return phone;
    }
}
