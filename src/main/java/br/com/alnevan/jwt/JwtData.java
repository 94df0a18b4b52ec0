/*
 * Claims of a JWT payload, which JwtUtil.parseJwt maps from JSON through Jackson. Most properties
 * take their JSON key from the getter and setter names. The boxed and list types stay null when a
 * claim is absent, so callers must check them before unboxing. The property enviroment keeps that
 * spelling because the payload key is spelled the same way.
 */
package br.com.alnevan.jwt;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JwtData {

	private String sub;
	private String iss;
	private String application;
	private String name;
	private String enviroment;
	/**
	 * Numeric seconds as they appear in the payload. The test pair 1700000000 and 1700086400
	 * differ by 86400, which is one day.
	 */
	private Long iat;
	private Long exp;
	private Integer template;
	private List<String> roles;
	private List<String> companies;
	/**
	 * The JSON key is allowed_host. Without this annotation Jackson would bind the key allowedHost
	 * instead.
	 */
	@JsonProperty("allowed_host")
	private List<String> allowedHost;
	/**
	 * Binds the key token_id in the same way.
	 */
	@JsonProperty("token_id")
	private String tokenId;

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getIss() {
		return iss;
	}

	public void setIss(String iss) {
		this.iss = iss;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnviroment() {
		return enviroment;
	}

	public void setEnviroment(String enviroment) {
		this.enviroment = enviroment;
	}

	public Long getIat() {
		return iat;
	}

	public void setIat(Long iat) {
		this.iat = iat;
	}

	public Long getExp() {
		return exp;
	}

	public void setExp(Long exp) {
		this.exp = exp;
	}

	public Integer getTemplate() {
		return template;
	}

	public void setTemplate(Integer template) {
		this.template = template;
	}

	public List<String> getRoles() {
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public List<String> getCompanies() {
		return companies;
	}

	public void setCompanies(List<String> companies) {
		this.companies = companies;
	}

	public List<String> getAllowedHost() {
		return allowedHost;
	}

	public void setAllowedHost(List<String> allowedHost) {
		this.allowedHost = allowedHost;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

}
