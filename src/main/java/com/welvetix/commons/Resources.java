package com.welvetix.commons;

/**
 * The SDK's built-in data: the default parameter rows ({name, value, timestamp}) and the SQL
 * scripts of its database. The gateway's settings endpoint (878250) overrides rows per seller and
 * adds the ones that belong to the gateway, such as its keys. Messages shown on the terminal have
 * lines of up to 16 characters; "TERMINAL#app|explanation" rows hold the three texts of one
 * message.
 */
public class Resources {

    private static final String T = "2019-01-01 00:00:00";
    private static final String API = "https://api.payments.example/v1";

    public static final String[][] APIParametersInitialization = {
            // gateway endpoints
            {"878250", API + "/marketplaces/MARKETPLACE_ID/sellers/CUSTOMER_ID/settings?updated_since=LAST_UPDATE", T},
            {"zoopInitializationEndpoint", API + "/terminals/TERMINAL_ID/initialization", T},
            {"zoopTerminalCreationEndpoint", API + "/terminals", T},
            {"zoopSearchTerminalEndpoint", API + "/terminals/search?serial_number=TSN", T},
            {"zoopTerminalEndpoint", API + "/terminals/TERMINAL_ID", T},
            {"zoopBuyerEndpoint", API + "/marketplaces/MARKETPLACE_ID/buyers", T},
            {"zoopChargeEndpoint", API + "/marketplaces/MARKETPLACE_ID/card-present/transactions", T},
            {"zoopCommitTransactionEndpointv1.1", API + "/marketplaces/MARKETPLACE_ID/transactions/TRANSACTION_ID/confirmation", T},
            {"zoopVoidTransactionEndpoint", API + "/marketplaces/MARKETPLACE_ID/card-present/transactions/TRANSACTION_ID/void", T},
            {"zoopAddSignatureToReceiptEndpoint", API + "/marketplaces/MARKETPLACE_ID/receipts/RECEIPT_ID/signature", T},
            {"zoopSendReceiptViaEmailEndpoint", API + "/marketplaces/MARKETPLACE_ID/receipts/RECEIPT_ID/emails", T},
            {"zoopSendReceiptViaSMSEndpoint", API + "/marketplaces/MARKETPLACE_ID/receipts/RECEIPT_ID/texts", T},
            {"zoopSendReceiptViaDefaultEndpoint", API + "/marketplaces/MARKETPLACE_ID/receipts/RECEIPT_ID/send", T},
            {"878244", API + "/marketplaces/MARKETPLACE_ID/sellers/SELLER_ID/advices", T},
            {"878198", API + "/logs", T},

            // times, queues and limits
            {"878179", "10", T},
            {"Terminal Pooling Sleep Interval in Milliseconds", "100", T},
            {"878194", "5", T},
            {"878197", "30", T},
            {"878245", "30", T},
            {"878203", "60", T},
            {"878204", "45", T},
            {"Minimum charge amount", "1.00", T},
            {"Default currency code", "BRL", T},

            // terminal
            {"AS.regexTerminalsAccepted", "(PAX|D1[0-9]{2}).*", T},
            {"Global Payments Acquirer Network Id", "04", T},
            {"defaultAcquirerId", "04", T},
            {"878243", "0", T},
            {"878228", "9F029F269F279F365F2A9A9C95", T},
            {"878230", "9F269F2795", T},

            // messages in the application
            {"ZTIIP", "Preparando o terminal...", T},
            {"878170", "Registrando o terminal...", T},
            {"878171", "Terminal registrado.", T},
            {"878172", "Conectando ao terminal...", T},
            {"878202", "Terminal conectado.", T},
            {"878209", "Conectado ao terminal.", T},
            {"878462", "Processando...", T},
            {"878489", "Insira ou passe o cartão no terminal.", T},
            {"878205", "A operação vai expirar: insira ou passe o cartão.", T},
            {"878207", "A operação vai expirar: siga as instruções do terminal.", T},
            {"878210", "Insira ou passe o cartão que começa com [pan_first4].", T},
            {"terminal_message_read_error", "Erro de leitura: insira o cartão com chip de novo.", T},
            {"terminal_display_transaction_error", "Erro na transação.", T},
            {"unidentified_cardholder_name", "Portador não identificado", T},

            // messages on the terminal
            {"878175", "LENDO DADOS\nDO TERMINAL", T},
            {"878199", "AGUARDE...", T},
            {"878468", "TERMINAL LIVRE", T},
            {"terminal_display_read_error", "ERRO DE LEITURA", T},
            {"terminal_display_charge_aborted", "CANCELADA", T},
            {"terminal_display_message_terminal_error", "ERRO NO TERMINAL", T},

            // TERMINAL#app|explanation
            {"878463", "CONECTANDO#Conectando ao terminal|Tentativa [ATTEMPT_NUMBER] de [TOTAL_NUMBER_OF_ATTEMPTS]", T},
            {"878469", "APROVADA#Pagamento aprovado|", T},
            {"878470", "RETIRE O CARTAO#Retire o cartão do terminal|", T},
            {"878491", "RETIRE O CARTAO#Retire o cartão do terminal|", T},
            {"9659458", "SEM CONEXAO#Terminal fora de alcance|Verifique se o terminal está ligado e perto do celular.", T},
            {"9659460", "ERRO NO TERMINAL#Erro na comunicação com o terminal|Tente de novo.", T},
            {"9659461", "ERRO NO TERMINAL#Erro inesperado no terminal|Tente de novo.", T},
            {"9659462", "ERRO#Erro inesperado|Tente de novo.", T},
            {"9659463", "ERRO DE REDE#Erro de conexão com o servidor|Verifique a internet do celular.", T},
            {"9659464", "VALOR INVALIDO#Valor fora do limite: [value]|Cobre outro valor.", T},
            {"9659465", "VALOR INVALIDO#Valor acima do máximo|Cobre outro valor.", T},
            {"9659468", "NAO HABILITADO#Vendedor não habilitado|Procure o suporte.", T},
            {"9659469", "CARTAO INVALIDO#Tipo de cartão não aceito|Use outro cartão.", T},
            {"9659471", "CARTAO INVALIDO#Os 4 últimos dígitos não conferem|Confira o cartão passado.", T},
            {"9659474", "DADOS FALTANDO#Dados do cartão não informados|Passe o cartão de novo.", T},
            {"9659476", "NAO AUTORIZADA#Transação não autorizada|", T},
            {"9659477", "ERRO#Erro inesperado no aplicativo|Tente de novo.", T},
            {"9659479", "BLUETOOTH#Bluetooth desligado|Ligue o Bluetooth do celular.", T},
            {"9659481", "CANCELADA#Cobrança cancelada|Cancelada no aplicativo.", T},
            {"9659482", "CANCELADA#Cobrança cancelada|Cancelada no terminal.", T},
            {"9659483", "SENHA INVALIDA#Senha inválida|", T},
            {"9659485", "TEMPO ESGOTADO#Tempo esgotado|O cartão não foi lido a tempo.", T},
            {"9659486", "EM USO#O terminal está em uso|Aguarde o fim da cobrança em andamento.", T},
            {"9659487", "ERRO#Erro de configuração|Procure o suporte.", T},
            {"9659491", "SEM TERMINAL#Nenhum terminal selecionado|Escolha um terminal pareado.", T},

            // answers of the card issuer, by response code
            {"878224677810", "ERRO#Erro na transação|Tente de novo.", T},
            {"878224677811", "ERRO DE REDE#Sem resposta do servidor|Tente de novo.", T},
            {"87822405", "NAO AUTORIZADA#Transação não autorizada|Consulte o emissor do cartão.", T},
            {"87822414", "CARTAO INVALIDO#Cartão inválido|Use outro cartão.", T},
            {"87822451", "SALDO INSUF.#Saldo insuficiente|Use outro cartão ou outro valor.", T},
            {"87822454", "CARTAO VENCIDO#Cartão vencido|Use outro cartão.", T},
            {"878224N7", "CVC INVALIDO#CVC inválido|Confira o código de segurança do cartão.", T},
    };

    public static final String zoopapi_template_sql =
            "CREATE TABLE IF NOT EXISTS ZoopParameters (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, setId TEXT, vdate TEXT DEFAULT CURRENT_TIMESTAMP, endUserAccessType INTEGER);"
            + "CREATE INDEX IF NOT EXISTS ZoopParametersName ON ZoopParameters (name, setId);"
            + "CREATE TABLE IF NOT EXISTS Log (id INTEGER PRIMARY KEY AUTOINCREMENT, vdate DEFAULT CURRENT_TIMESTAMP, logId INTEGER, text TEXT, textExtra TEXT, numberExtra INTEGER, logType INTEGER);";

    public static final String zoopapi_template_upgrade_sql = zoopapi_template_sql;

    public static final String zoopapi_upgrade_from_version_4_to_version_5 = zoopapi_template_sql;
}
